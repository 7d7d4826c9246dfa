package app.databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.garrilin.ui.views.image.SquareImageView;

/**
 * Holds the album detail screen. rootView is private.
 */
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

  /**
   * toolbar is passed before shuffleButton, unlike the field order. playButton and shuffleButton
   * are Buttons in separate slots, so a misplaced one compiles unnoticed.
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
}
