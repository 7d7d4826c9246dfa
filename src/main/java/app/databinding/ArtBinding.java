/*
 * Binds the views of an already inflated now_playing_card to typed fields. There is no inflate
 * here, only bind on an existing root. bind requires every control except the media route button,
 * which is looked up leniently and stays null when absent. The root is kept as a plain View, so
 * the card's outer view may be of any type.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrilin.R;
import com.garrilin.ui.views.MyMediaRoutButton;

/**
 * The mini player card of the now-playing screens (layout now_playing_card, included under the
 * ids art, coverImage and playerBar). The card itself is the root.
 */
public final class ArtBinding implements ViewBinding {
  @NonNull
  public final View nowPlayingCard;

  @NonNull
  public final ImageView artwork;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final View controlContainer;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton favoriteButton;

  @NonNull
  public final ProgressBar songProgress;

  /**
   * Null when no mediaRouteButton view exists under the root, so callers must check it before use.
   */
  @Nullable
  public final MyMediaRoutButton mediaRouteButton;

  public ArtBinding(@NonNull View nowPlayingCard, @NonNull ImageView artwork,
      @NonNull TextView title, @NonNull TextView subTitle, @NonNull View controlContainer,
      @NonNull ImageButton previousButton, @NonNull ImageButton playButton,
      @NonNull ImageButton pauseButton, @NonNull ImageButton nextButton,
      @NonNull ImageButton favoriteButton, @NonNull ProgressBar songProgress,
      @Nullable MyMediaRoutButton mediaRouteButton) {
    this.nowPlayingCard = nowPlayingCard;
    this.artwork = artwork;
    this.title = title;
    this.subTitle = subTitle;
    this.controlContainer = controlContainer;
    this.previousButton = previousButton;
    this.playButton = playButton;
    this.pauseButton = pauseButton;
    this.nextButton = nextButton;
    this.favoriteButton = favoriteButton;
    this.songProgress = songProgress;
    this.mediaRouteButton = mediaRouteButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return nowPlayingCard;
  }

  @NonNull
  public static ArtBinding bind(@NonNull View rootView) {
    // Each require call infers its view type from the constructor parameter. A view of the wrong
    // class fails with ClassCastException here, and a missing id fails with NullPointerException.
    return new ArtBinding(rootView, require(rootView, R.id.artwork), require(rootView, R.id.title),
        require(rootView, R.id.subTitle), require(rootView, R.id.controlContainer),
        require(rootView, R.id.previousButton), require(rootView, R.id.playButton),
        require(rootView, R.id.pauseButton), require(rootView, R.id.nextButton),
        require(rootView, R.id.favoriteButton), require(rootView, R.id.songProgress),
        ViewBindings.findChildViewById(rootView, R.id.mediaRouteButton));
  }

  /**
   * findChildViewById searches only the children of rootView. A root that is not a ViewGroup has
   * no children, so every required lookup then throws.
   */
  private static <T extends View> T require(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
