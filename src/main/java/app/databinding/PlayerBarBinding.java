/*
 * Holds the views of a player bar: a FrameLayout container, playback controls, a nested
 * ArtBinding, a progress bar, an overlay and a status text. It has no inflate or bind, so a caller
 * passes the views it already has to the constructor, and getRoot returns the container.
 */
package app.databinding;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;

public final class PlayerBarBinding implements ViewBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final StyledPlayerControlView playerControls;

  @NonNull
  public final ArtBinding playerBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final TextView statusText;

  public PlayerBarBinding(@NonNull FrameLayout container,
      @NonNull StyledPlayerControlView playerControls, @NonNull ArtBinding playerBar,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout overlay,
      @NonNull TextView statusText) {
    this.container = container;
    this.playerControls = playerControls;
    this.playerBar = playerBar;
    this.progressBar = progressBar;
    this.overlay = overlay;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return container;
  }
}
