/*
 * Holds direct references to the views of the album_detail layout so callers can reach them
 * without repeated lookups. inflate builds the view tree from that layout and hands it to bind.
 * bind finds each child by id, passes the views to the constructor, and then sets priceText on the
 * new binding. getRoot returns the CoordinatorLayout that bind was given.
 */
package app.databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.garrilin.ui.views.image.SquareImageView;

public final class AlbumDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SquareImageView coverImage;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final Button playButton;

  @NonNull
  public final RecyclerView trackList;

  @NonNull
  public final Button shuffleButton;

  @NonNull
  public final Toolbar toolbar;

  /** The price line of the upgrade screen; set by bind. */
  public TextView priceText;

  /**
   * The arguments come in a different order from the field declarations, so bind must pass them in
   * this parameter order. playButton and shuffleButton are both Button, so swapping them would
   * still compile but would wire each field to the other view.
   */
  public AlbumDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SquareImageView coverImage, @NonNull TextView titleView,
      @NonNull RecyclerView trackList, @NonNull Button playButton,
      @NonNull Toolbar toolbar,
      @NonNull Button shuffleButton) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.titleView = titleView;
    this.playButton = playButton;
    this.trackList = trackList;
    this.shuffleButton = shuffleButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumDetailBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // Inflating with a null parent and false returns a detached tree, so the caller must add
    // getRoot() to its own container. The root's layout_* attributes are not turned into
    // LayoutParams here.
    return bind(inflater.inflate(com.garrilin.R.layout.album_detail, null, false));
  }

  @NonNull
  public static AlbumDetailBinding bind(@NonNull android.view.View rootView) {
    // The cast needs the layout's top-level view to be a CoordinatorLayout; any other type throws
    // ClassCastException before a single child is looked up.
    AlbumDetailBinding binding = new AlbumDetailBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.coverImage),
        rootView.findViewById(com.garrilin.R.id.titleView),
        rootView.findViewById(com.garrilin.R.id.trackList),
        rootView.findViewById(com.garrilin.R.id.playButton),
        rootView.findViewById(com.garrilin.R.id.toolbar),
        rootView.findViewById(com.garrilin.R.id.shuffleButton));
    // priceText is not a constructor parameter, so bind is the only code shown that sets it. A
    // binding built by calling the constructor directly keeps priceText null until a caller
    // assigns it.
    binding.priceText = rootView.findViewById(com.garrilin.R.id.priceText);
    return binding;
  }
}
