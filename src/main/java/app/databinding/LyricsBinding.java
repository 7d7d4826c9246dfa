/*
 * Bundles the views of the lyrics layout, namely a background image, the lyrics view, a container
 * and a toolbar. inflate creates a detached tree from the layout and passes it to bind, which
 * finds the four children by id and passes them to the constructor. getRoot returns the
 * CoordinatorLayout root.
 */
package app.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.garrilin.ui.views.recyclerview.LyricsView;

public final class LyricsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LyricsView lyricsView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The order here is backgroundImage, lyricsView, container, toolbar, which differs from the
   * field order. bind must match it.
   */
  public LyricsBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView backgroundImage,
      @NonNull LyricsView lyricsView, @NonNull FrameLayout container,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.lyricsView = lyricsView;
    this.container = container;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LyricsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // The view is inflated without a parent and left unattached, so the caller must add getRoot()
    // to the hierarchy.
    return bind(inflater.inflate(com.garrilin.R.layout.lyrics, null, false));
  }

  @NonNull
  public static LyricsBinding bind(@NonNull android.view.View rootView) {
    // The cast requires a CoordinatorLayout root; any other type throws ClassCastException.
    return new LyricsBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.backgroundImage), rootView.findViewById(com.garrilin.R.id.lyricsView),
        rootView.findViewById(com.garrilin.R.id.container), rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
