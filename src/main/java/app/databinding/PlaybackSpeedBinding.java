/*
 * Binds the playback speed sheet's views to typed fields. inflate creates the layout and hands it
 * to bind, which fetches each of the eight children through required. The first id that finds no
 * view aborts the whole bind with a NullPointerException naming that resource, so a binding is
 * never built with a missing view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garrilin.R;
import com.google.android.material.slider.Slider;

/**
 * Views of the playback speed sheet (playback_speed): close, the speed slider (1-500 %), the
 * -5 % / +5 % / reset buttons, and the typed value with its edit and submit buttons.
 */
public final class PlaybackSpeedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Slider slider;

  @NonNull
  public final ImageButton volumeStepButton;

  @NonNull
  public final ImageButton volumeUpButton;

  @NonNull
  public final ImageButton volumeResetButton;

  @NonNull
  public final EditText speedInput;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final ImageButton submitButton;

  private PlaybackSpeedBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeButton,
      @NonNull Slider slider, @NonNull ImageButton volumeStepButton,
      @NonNull ImageButton volumeUpButton, @NonNull ImageButton volumeResetButton,
      @NonNull EditText speedInput, @NonNull ImageButton editButton,
      @NonNull ImageButton submitButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.slider = slider;
    this.volumeStepButton = volumeStepButton;
    this.volumeUpButton = volumeUpButton;
    this.volumeResetButton = volumeResetButton;
    this.speedInput = speedInput;
    this.editButton = editButton;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent's layout params apply; the view is added afterwards only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.playback_speed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaybackSpeedBinding bind(@NonNull View rootView) {
    // Java evaluates the arguments left to right, so ids are checked from closeButton to
    // submitButton and the first missing one is the one reported; a root that is not a
    // LinearLayout throws ClassCastException.
    return new PlaybackSpeedBinding((LinearLayout) rootView,
        required(rootView, R.id.closeButton), required(rootView, R.id.slider),
        required(rootView, R.id.volumeStepButton), required(rootView, R.id.volumeUpButton),
        required(rootView, R.id.volumeResetButton), required(rootView, R.id.speedInput),
        required(rootView, R.id.editButton), required(rootView, R.id.submitButton));
  }

  /**
   * T is inferred from the constructor parameter each call fills, so a view of the wrong class
   * throws ClassCastException at that call site rather than here.
   */
  private static <T extends View> T required(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
