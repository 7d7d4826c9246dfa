/*
 * Binds the add-to-playlist dialog's list and two buttons to typed fields. inflate builds the
 * layout and passes it to bind, which checks list, button and second_button in that order and
 * throws a NullPointerException naming the first one not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garrilin.R;

/**
 * Views of the add-to-playlist dialog (select_playlist): the playlist list, the cancel button and
 * the new-playlist button.
 */
public final class SelectPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final Button button;

  @NonNull
  public final Button secondButton;

  private SelectPlaylistBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView list,
      @NonNull Button button, @NonNull Button secondButton) {
    this.rootView = rootView;
    this.list = list;
    this.button = button;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; when attachToParent is true the view is added to parent by hand, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.select_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectPlaylistBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing button leaves id at button and the message
    // names that resource; the binding is only built once all three exist.
    int id = R.id.list;
    RecyclerView list = ViewBindings.findChildViewById(rootView, id);
    if (list != null) {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button != null) {
        id = R.id.second_button;
        Button secondButton = ViewBindings.findChildViewById(rootView, id);
        if (secondButton != null) {
          return new SelectPlaylistBinding((LinearLayout) rootView, list, button, secondButton);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
