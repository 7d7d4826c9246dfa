/*
 * Holds the views of a player overlay: a FrameLayout container, a divider, a cover image, playback
 * controls, a nested ArtBinding and a progress bar. It offers no inflate or bind; callers
 * construct it from existing views, and getRoot returns container.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;

public final class PlayerOverlayBinding implements ViewBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final StyledPlayerControlView playerControls;

  @NonNull
  public final ArtBinding playerBar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * divider is typed as plain View, so a view of any kind fits that argument.
   */
  public PlayerOverlayBinding(@NonNull FrameLayout container, @NonNull View divider,
      @NonNull ImageView coverImage, @NonNull StyledPlayerControlView playerControls,
      @NonNull ArtBinding playerBar, @NonNull ProgressBar progressBar) {
    this.container = container;
    this.divider = divider;
    this.coverImage = coverImage;
    this.playerControls = playerControls;
    this.playerBar = playerBar;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return container;
  }
}
