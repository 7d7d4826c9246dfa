package app.databinding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

public final class ButtonInputBinding implements ViewBinding {
  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextInputEditText inputField;

  @NonNull
  public final Button negativeButton;

  /**
   * Parameter order differs from field order: both buttons come first, then the root, then the
   * input. The root is not kept.
   */
  public ButtonInputBinding(@NonNull Button positiveButton, @NonNull Button negativeButton,
      @NonNull LinearLayout rootView, @NonNull TextInputEditText inputField) {
    this.positiveButton = positiveButton;
    this.inputField = inputField;
    this.negativeButton = negativeButton;
  }
}
