/*
 * Binds the playlist_detail layout's views: a multi-image cover collage, a track list, a divider,
 * a collapsing toolbar with its scrim, a container, play and shuffle buttons, and a toolbar.
 * inflate builds a detached tree and passes it to bind, which looks each child up by id and passes
 * them positionally to the constructor. getRoot returns the CoordinatorLayout root.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.garrilin.ui.views.image.SquareMultiImageView;

public final class PlaylistDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SquareMultiImageView coverCollage;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final Button playButton;

  @NonNull
  public final View scrim;

  @NonNull
  public final RecyclerView trackList;

  @NonNull
  public final Button shuffleButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Positions matter for the parameters that share a type. divider and scrim are both View, and
   * playButton and shuffleButton are both Button, so a swap in bind compiles yet binds each field
   * to the other view. bind must follow this parameter order, not the field order.
   */
  public PlaylistDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SquareMultiImageView coverCollage, @NonNull RecyclerView trackList,
      @NonNull View divider, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull View scrim, @NonNull FrameLayout container, @NonNull Button playButton,
      @NonNull Button shuffleButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coverCollage = coverCollage;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.divider = divider;
    this.playButton = playButton;
    this.trackList = trackList;
    this.shuffleButton = shuffleButton;
    this.scrim = scrim;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistDetailBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // The tree is inflated with no parent and stays detached. The caller is responsible for adding
    // getRoot() to a container.
    return bind(inflater.inflate(com.garrilin.R.layout.playlist_detail, null, false));
  }

  @NonNull
  public static PlaylistDetailBinding bind(@NonNull android.view.View rootView) {
    // The cast requires the layout's outer element to be a CoordinatorLayout. The lookups run in
    // constructor order: coverCollage, trackList, divider, collapsingToolbar, scrim, container,
    // playButton, shuffleButton, toolbar.
    return new PlaylistDetailBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.coverCollage),
        rootView.findViewById(com.garrilin.R.id.trackList),
        rootView.findViewById(com.garrilin.R.id.divider),
        rootView.findViewById(com.garrilin.R.id.collapsingToolbar),
        rootView.findViewById(com.garrilin.R.id.scrim),
        rootView.findViewById(com.garrilin.R.id.container),
        rootView.findViewById(com.garrilin.R.id.playButton),
        rootView.findViewById(com.garrilin.R.id.shuffleButton),
        rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
