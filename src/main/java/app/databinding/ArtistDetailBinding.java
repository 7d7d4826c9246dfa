/*
 * Bundles the views of the artist_detail layout, including a square cover image, a track list, a
 * collapsing toolbar with its scrim, and play and shuffle buttons. inflate creates the tree from
 * the layout and hands it to bind, which fetches each child by id and passes them positionally to
 * the constructor. getRoot returns the CoordinatorLayout at the top of that tree.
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
import com.garrilin.ui.views.image.SquareImageView;

public final class ArtistDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SquareImageView coverImage;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Button playButton;

  @NonNull
  public final RecyclerView trackList;

  @NonNull
  public final Button shuffleButton;

  @NonNull
  public final View scrim;

  @NonNull
  public final Toolbar toolbar;

  /**
   * bind must supply the arguments in exactly this order, which is not the field order. The two
   * Button parameters, playButton then shuffleButton, share a type, so swapping them would compile
   * but attach the wrong view to each field.
   */
  public ArtistDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SquareImageView coverImage, @NonNull RecyclerView trackList,
      @NonNull View scrim, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull FrameLayout container, @NonNull Button playButton,
      @NonNull Button shuffleButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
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
  public static ArtistDetailBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // With a null parent and false, the returned tree is detached and the root's layout_*
    // attributes are not applied. The caller must attach getRoot() itself.
    return bind(inflater.inflate(com.garrilin.R.layout.artist_detail, null, false));
  }

  @NonNull
  public static ArtistDetailBinding bind(@NonNull android.view.View rootView) {
    // The cast requires a CoordinatorLayout root. The id lookups that follow must stay in the
    // constructor's parameter order: coverImage, trackList, scrim, collapsingToolbar, container,
    // playButton, shuffleButton, toolbar.
    return new ArtistDetailBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.coverImage),
        rootView.findViewById(com.garrilin.R.id.trackList),
        rootView.findViewById(com.garrilin.R.id.scrim),
        rootView.findViewById(com.garrilin.R.id.collapsingToolbar),
        rootView.findViewById(com.garrilin.R.id.container),
        rootView.findViewById(com.garrilin.R.id.playButton),
        rootView.findViewById(com.garrilin.R.id.shuffleButton),
        rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
