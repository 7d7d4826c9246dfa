/*
 * Binds the add_source layout to typed fields for the server sign-in sheet. inflate creates the
 * layout unattached, optionally adds it to parent, and hands it to bind. bind looks up each child
 * by id and throws a NullPointerException naming the first missing id. The constructor only stores
 * the views, and bind casts the root to LinearLayout, so the layout's root must be one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrilin.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of the sign-in sheet of a server source (AddSourceDialog, layout add_source): server url,
 * user name and display name, with cancel and save.
 */
public final class AddSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputLayout urlLayout;

  @NonNull
  public final TextInputEditText urlInput;

  @NonNull
  public final TextInputLayout usernameLayout;

  @NonNull
  public final TextInputEditText usernameInput;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button saveButton;

  private AddSourceBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull TextInputLayout urlLayout, @NonNull TextInputEditText urlInput,
      @NonNull TextInputLayout usernameLayout, @NonNull TextInputEditText usernameInput,
      @NonNull TextInputLayout nameLayout, @NonNull TextInputEditText nameInput,
      @NonNull Button cancelButton, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.urlLayout = urlLayout;
    this.urlInput = urlInput;
    this.usernameLayout = usernameLayout;
    this.usernameInput = usernameInput;
    this.nameLayout = nameLayout;
    this.nameInput = nameInput;
    this.cancelButton = cancelButton;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than parent; bind
    // needs that root to cast it, and attaching is then done by hand.
    View root = inflater.inflate(R.layout.add_source, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  private static <T extends View> T require(@NonNull View rootView, int id) {
    // The lookup searches only beneath rootView. Its generic return takes its type from the call
    // site, so a view of another class fails with ClassCastException in bind.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // getResourceName turns the numeric id into its full resource name for the message; for
      // example, a missing save button gives a name ending in id/save_button.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }

  @NonNull
  public static AddSourceBinding bind(@NonNull View rootView) {
    // Views are looked up in constructor order. The first missing one throws, and no binding is
    // created.
    return new AddSourceBinding((LinearLayout) rootView,
        AddSourceBinding.<Toolbar>require(rootView, R.id.toolbar),
        AddSourceBinding.<TextInputLayout>require(rootView, R.id.url_layout),
        AddSourceBinding.<TextInputEditText>require(rootView, R.id.url_input),
        AddSourceBinding.<TextInputLayout>require(rootView, R.id.username_layout),
        AddSourceBinding.<TextInputEditText>require(rootView, R.id.username_input),
        AddSourceBinding.<TextInputLayout>require(rootView, R.id.name_layout),
        AddSourceBinding.<TextInputEditText>require(rootView, R.id.name_input),
        AddSourceBinding.<Button>require(rootView, R.id.cancel_button),
        AddSourceBinding.<Button>require(rootView, R.id.save_button));
  }
}
