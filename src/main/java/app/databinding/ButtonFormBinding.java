package app.databinding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

public final class ButtonFormBinding implements ViewBinding {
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
   * misroutes the fields. The linear root is not kept.
   */
  public ButtonFormBinding(@NonNull LinearLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull TextInputEditText titleInput,
      @NonNull TextInputEditText subtitleInput, @NonNull Toolbar toolbar) {
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.titleInput = titleInput;
    this.subtitleInput = subtitleInput;
    this.toolbar = toolbar;
  }
}
