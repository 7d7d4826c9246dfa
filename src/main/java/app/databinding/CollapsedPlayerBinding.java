/*
 * Holds the outer views of the swipeable now-playing layout, with the mini card kept as a nested
 * ArtBinding rather than as separate views. It has neither bind nor inflate, so the caller must
 * build every part, including the ArtBinding, and pass them in. getRoot returns the root
 * FrameLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;

/**
 * The outer views of layout_now_playing_queue_2_swipe (NowPlayingFragment2): the mini card (art)
 * and the player control view that holds the expanded player.
 */
public final class CollapsedPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final StyledPlayerControlView playerControl;

  /**
   * Because this is a nested binding, the card's controls are reached through it, for example
   * art.playButton.
   */
  @NonNull
  public final ArtBinding art;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView title;

  public CollapsedPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull StyledPlayerControlView playerControl, @NonNull ArtBinding art,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout container, @NonNull TextView title) {
    this.rootView = rootView;
    this.playerControl = playerControl;
    this.art = art;
    this.progressBar = progressBar;
    this.container = container;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
