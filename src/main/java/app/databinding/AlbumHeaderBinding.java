/*
 * Gathers the header views of the album_header layout (image, scrim, collapsing toolbar,
 * container, two buttons and toolbar) into one object. inflate creates a detached tree from the
 * layout and passes it to bind, which looks each view up by id and builds the binding. getRoot
 * returns the CoordinatorLayout that bind received.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class AlbumHeaderBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final Button playButton;

  @NonNull
  public final View scrim;

  @NonNull
  public final Button shuffleButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The parameter order differs from the field order, and bind relies on it. playButton and
   * shuffleButton are both Button, so an argument swap in bind would compile but give each field
   * the other view.
   */
  public AlbumHeaderBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView headerImage, @NonNull View scrim,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull FrameLayout container,
      @NonNull Button playButton, @NonNull Button shuffleButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.headerImage = headerImage;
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
  public static AlbumHeaderBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // The tree is inflated with no parent and is not attached, so whoever calls inflate must place
    // getRoot() into the hierarchy.
    return bind(inflater.inflate(com.garrilin.R.layout.album_header, null, false));
  }

  @NonNull
  public static AlbumHeaderBinding bind(@NonNull android.view.View rootView) {
    // The root is cast to CoordinatorLayout, so the layout's outer element must be one or a
    // ClassCastException is thrown. The lookups below follow the constructor's parameter order,
    // not the field order.
    return new AlbumHeaderBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.headerImage),
        rootView.findViewById(com.garrilin.R.id.scrim),
        rootView.findViewById(com.garrilin.R.id.collapsingToolbar),
        rootView.findViewById(com.garrilin.R.id.container),
        rootView.findViewById(com.garrilin.R.id.playButton),
        rootView.findViewById(com.garrilin.R.id.shuffleButton),
        rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
