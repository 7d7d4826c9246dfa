/*
 * Gives typed access to the views of the button_form layout: a LinearLayout root holding two
 * buttons, two text inputs and a toolbar. inflate builds the view tree and hands its root to bind.
 * bind looks up each child by id in a fixed order and calls the constructor only after all five
 * are found, so every field of a returned binding holds a view from that tree. If any child is
 * absent, binding stops with a NullPointerException that carries the missing id's resource name.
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

public final class ButtonFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextInputEditText titleInput;

  @NonNull
  public final TextInputEditText subtitleInput;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The two buttons share a type, and so do the two text inputs. Swapping either pair compiles but
   * misroutes the fields.
   */
  public ButtonFormBinding(@NonNull LinearLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull TextInputEditText titleInput,
      @NonNull TextInputEditText subtitleInput, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.titleInput = titleInput;
    this.subtitleInput = subtitleInput;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout's own root rather than parent; parent
    // still supplies layout params, and the view is attached one step later only when asked.
    View root = inflater.inflate(R.layout.button_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonFormBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so a null result falls through the nested checks to
    // the throw with that id. For example, if first_button and second_button are found but
    // title_input is not, id is title_input when the message is built.
    int id = R.id.first_button;
    Button firstButton = ViewBindings.findChildViewById(rootView, id);
    if (firstButton != null) {
      id = R.id.second_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton != null) {
        id = R.id.title_input;
        TextInputEditText titleInput = ViewBindings.findChildViewById(rootView, id);
        if (titleInput != null) {
          id = R.id.subtitle_input;
          TextInputEditText subtitleInput = ViewBindings.findChildViewById(rootView, id);
          if (subtitleInput != null) {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar != null) {
              // The cast needs the layout root to be a LinearLayout; any other root type fails
              // here with a ClassCastException.
              return new ButtonFormBinding((LinearLayout) rootView, firstButton, secondButton,
                  titleInput, subtitleInput, toolbar);
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
