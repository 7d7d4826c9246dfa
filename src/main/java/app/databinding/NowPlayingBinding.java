/*
 * Collects the now-playing screen's views: title and artist text, transport buttons, a time bar, a
 * paging list, a cast button and a toolbar. The class has no inflate or bind, so the caller builds
 * it from views it already holds. getRoot returns the card, while footer is kept as an ordinary
 * field.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.material.card.MaterialCardView;
import com.garrilin.ui.views.MyMediaRoutButton;
import com.garrilin.ui.views.recyclerview.PagerRecyclerView;

public final class NowPlayingBinding implements ViewBinding {
  @NonNull
  public final TextView artistView;

  @NonNull
  public final MaterialCardView card;

  @Nullable
  public final FrameLayout container;

  @NonNull
  public final View footer;

  @Nullable
  public final ImageView artwork;

  @NonNull
  public final MyMediaRoutButton castButton;

  @Nullable
  public final View divider;

  @NonNull
  public final ImageButton lyricsButton;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final PagerRecyclerView pager;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageButton queueButton;

  @NonNull
  public final ImageButton repeatButton;

  @NonNull
  public final DefaultTimeBar seekBar;

  @NonNull
  public final ImageButton shuffleButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView titleView;

  /**
   * The parameter order is not the field order, and six parameters are ImageButton. A caller must
   * follow this exact sequence, because a mix-up among the buttons would compile and silently
   * attach the wrong control.
   */
  public NowPlayingBinding(@NonNull TextView artistView, @Nullable View divider,
      @Nullable FrameLayout container, @Nullable ImageView artwork,
      @NonNull MyMediaRoutButton castButton, @NonNull ImageButton lyricsButton,
      @NonNull ImageButton moreButton, @NonNull DefaultTimeBar seekBar,
      @NonNull ImageButton playButton, @NonNull ImageButton previousButton,
      @NonNull ImageButton queueButton, @NonNull ImageButton repeatButton,
      @NonNull MaterialCardView card, @NonNull PagerRecyclerView pager,
      @NonNull ImageButton shuffleButton, @NonNull TextView titleView, @NonNull Toolbar toolbar,
      @NonNull View footer) {
    this.artistView = artistView;
    this.card = card;
    this.container = container;
    this.footer = footer;
    this.artwork = artwork;
    this.castButton = castButton;
    this.divider = divider;
    this.lyricsButton = lyricsButton;
    this.moreButton = moreButton;
    this.playButton = playButton;
    this.pager = pager;
    this.previousButton = previousButton;
    this.queueButton = queueButton;
    this.repeatButton = repeatButton;
    this.seekBar = seekBar;
    this.shuffleButton = shuffleButton;
    this.toolbar = toolbar;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    // The card, not footer, is treated as the root here, even though both are held as fields.
    return card;
  }
}
