/*
 * Binds the square_album_detail layout's views: a multi-image cover collage, a collapsing toolbar
 * with its scrim, a container, play and shuffle buttons, and a toolbar. inflate produces a
 * detached tree and passes it to bind. bind finds each child by id and passes them positionally to
 * the constructor, and getRoot returns the CoordinatorLayout root.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.garrilin.ui.views.image.SquareMultiImageView;

public final class SquareAlbumDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SquareMultiImageView coverCollage;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Button playButton;

  @NonNull
  public final View scrim;

  @NonNull
  public final Button shuffleButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The parameter order, which is not the field order, must be followed by bind. playButton and
   * shuffleButton are both Button, so swapping them would compile but attach each field to the
   * other button.
   */
  public SquareAlbumDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SquareMultiImageView coverCollage, @NonNull View scrim,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull FrameLayout container,
      @NonNull Button playButton, @NonNull Button shuffleButton,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coverCollage = coverCollage;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.playButton = playButton;
    this.scrim = scrim;
    this.shuffleButton = shuffleButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SquareAlbumDetailBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // Inflated with a null parent and not attached, so the root's layout_* attributes are not
    // applied and the caller must add getRoot() to a container.
    return bind(inflater.inflate(com.garrilin.R.layout.square_album_detail, null, false));
  }

  @NonNull
  public static SquareAlbumDetailBinding bind(@NonNull android.view.View rootView) {
    // The cast throws ClassCastException unless the layout's outer element is a CoordinatorLayout.
    // The lookups follow the constructor order: coverCollage, scrim, collapsingToolbar, container,
    // playButton, shuffleButton, toolbar.
    return new SquareAlbumDetailBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.coverCollage),
        rootView.findViewById(com.garrilin.R.id.scrim),
        rootView.findViewById(com.garrilin.R.id.collapsingToolbar),
        rootView.findViewById(com.garrilin.R.id.container),
        rootView.findViewById(com.garrilin.R.id.playButton),
        rootView.findViewById(com.garrilin.R.id.shuffleButton),
        rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
