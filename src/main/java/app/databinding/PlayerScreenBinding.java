/*
 * Holds the views of a player screen split into a left and a right FrameLayout panel, along with a
 * cover image, playback controls, a nested ArtBinding, a progress bar, an overlay, a status text,
 * a paging recycler view and a bar visualizer. There is no inflate or bind, so callers build the
 * views and pass them to the constructor. The root is not stored but taken from the left panel's
 * parent.
 */
package app.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.garrilin.ui.views.recyclerview.PagerRecyclerView;
import com.garrilin.ui.views.visualizer.SquareBarVisualizer;

public final class PlayerScreenBinding implements ViewBinding {
  @NonNull
  public final FrameLayout leftPanel;

  @NonNull
  public final FrameLayout rightPanel;

  @NonNull
  public final ImageView coverImage;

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

  @NonNull
  public final PagerRecyclerView recyclerView;

  @NonNull
  public final SquareBarVisualizer visualizer;

  public PlayerScreenBinding(@NonNull FrameLayout leftPanel, @NonNull FrameLayout rightPanel,
      @NonNull ImageView coverImage, @NonNull StyledPlayerControlView playerControls,
      @NonNull ArtBinding playerBar, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout overlay, @NonNull TextView statusText,
      @NonNull PagerRecyclerView recyclerView, @NonNull SquareBarVisualizer visualizer) {
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.coverImage = coverImage;
    this.playerControls = playerControls;
    this.playerBar = playerBar;
    this.progressBar = progressBar;
    this.overlay = overlay;
    this.statusText = statusText;
    this.recyclerView = recyclerView;
    this.visualizer = visualizer;
  }

  @Override
  @NonNull
  public android.view.View getRoot() {
    // The parent is read on every call, so the result follows wherever leftPanel is attached at
    // the time; the cast is needed because getParent returns a ViewParent.
    return (android.view.View) leftPanel.getParent();
  }
}
