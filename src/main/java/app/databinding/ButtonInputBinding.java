/*
 * Binds the button_entry layout: a LinearLayout root with a positive button, a negative button and
 * one text input. inflate creates the tree and passes its root to bind. bind finds the three
 * children by id and throws a NullPointerException naming the first one absent, so a returned
 * binding has all its views in place.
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

public final class ButtonInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextInputEditText inputField;

  @NonNull
  public final Button negativeButton;

  /**
   * Parameter order differs from field order: both buttons come first, then the root, then the
   * input.
   */
  public ButtonInputBinding(@NonNull Button positiveButton, @NonNull Button negativeButton,
      @NonNull LinearLayout rootView, @NonNull TextInputEditText inputField) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.inputField = inputField;
    this.negativeButton = negativeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so the call yields its own root; it is added to parent
    // afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.button_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonInputBinding bind(@NonNull View rootView) {
    // The lookup order is positive, negative, input, and id tracks the current lookup; if both
    // buttons exist but input_field does not, the exception names input_field.
    int id = R.id.positive_button;
    Button positiveButton = ViewBindings.findChildViewById(rootView, id);
    if (positiveButton != null) {
      id = R.id.negative_button;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton != null) {
        id = R.id.input_field;
        TextInputEditText inputField = ViewBindings.findChildViewById(rootView, id);
        if (inputField != null) {
          // Arguments follow the constructor's order, with the buttons before the root, not the
          // field order.
          return new ButtonInputBinding(positiveButton, negativeButton, (LinearLayout) rootView,
              inputField);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
