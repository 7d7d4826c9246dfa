/*
 * Binds the rename dialog's name input and two buttons to typed fields. inflate builds the layout
 * and passes it to bind, which looks the three views up in order and either returns the binding or
 * throws a NullPointerException naming the first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garrilin.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Views of the rename dialog (rename_dialog): the name input, the cancel button and the rename
 * button.
 */
public final class RenameDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final Button button;

  @NonNull
  public final Button secondButton;

  private RenameDialogBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText input,
      @NonNull Button button, @NonNull Button secondButton) {
    this.rootView = rootView;
    this.input = input;
    this.button = button;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenameDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating unattached, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.rename_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenameDialogBinding bind(@NonNull View rootView) {
    // id is updated before each lookup and left at the failing one: if input and button exist but
    // second_button does not, the message names second_button.
    int id = R.id.input;
    TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
    if (input != null) {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button != null) {
        id = R.id.second_button;
        Button secondButton = ViewBindings.findChildViewById(rootView, id);
        if (secondButton != null) {
          return new RenameDialogBinding((LinearLayout) rootView, input, button, secondButton);
        }
      }
    }
    // Reached only when one of the lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
