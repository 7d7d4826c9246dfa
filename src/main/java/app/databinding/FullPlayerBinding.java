/*
 * Holds the full player's views: transport, repeat, shuffle and favorite buttons, a time bar, a
 * paging list, a cast button, a toolbar and several panel buttons. The class has no inflate or
 * bind, so a caller constructs it with views it has already found. Six of the fields are marked
 * nullable, so they may be absent depending on which views the caller can supply. getRoot returns
 * the footer view rather than a separate root.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.material.card.MaterialCardView;
import com.garrilin.ui.views.MyMediaRoutButton;
import com.garrilin.ui.views.recyclerview.PagerRecyclerView;

public final class FullPlayerBinding implements ViewBinding {
  @NonNull
  public final ImageButton backButton;

  @Nullable
  public final ImageButton closeButton;

  @Nullable
  public final MaterialCardView card;

  @Nullable
  public final FrameLayout container;

  @Nullable
  public final ImageView artwork;

  @NonNull
  public final MyMediaRoutButton castButton;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ImageButton equalizerButton;

  /**
   * footer is the view getRoot returns, so it also acts as this binding's root.
   */
  @NonNull
  public final View footer;

  @NonNull
  public final ImageButton lyricsButton;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final PagerRecyclerView pager;

  @NonNull
  public final ImageButton moreButton;

  @Nullable
  public final View overlay;

  @Nullable
  public final ImageButton playButton;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageButton queueButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final ImageButton repeatButton;

  @NonNull
  public final DefaultTimeBar seekBar;

  @NonNull
  public final ImageButton sleepButton;

  @NonNull
  public final ImageButton shuffleButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton favoriteButton;

  /**
   * Most parameters are ImageButton, so the caller's argument order is the only thing that ties
   * each button to the right field. A swap, such as nextButton with previousButton, compiles
   * silently. The parameter order also differs from the field order.
   */
  public FullPlayerBinding(@NonNull ImageButton backButton, @NonNull ImageButton equalizerButton,
      @Nullable View overlay, @Nullable FrameLayout container, @Nullable ImageView artwork,
      @NonNull ImageButton lyricsButton, @Nullable ImageButton closeButton,
      @NonNull MyMediaRoutButton castButton, @NonNull ImageButton menuButton,
      @NonNull ImageButton moreButton, @NonNull DefaultTimeBar seekBar,
      @NonNull ImageButton previousButton, @NonNull ImageButton queueButton,
      @NonNull ImageButton shareButton, @NonNull ImageButton repeatButton,
      @NonNull ImageButton sleepButton, @Nullable MaterialCardView card,
      @NonNull ImageButton shuffleButton, @NonNull ImageButton nextButton,
      @NonNull PagerRecyclerView pager, @NonNull ImageButton favoriteButton,
      @Nullable ImageButton playButton, @NonNull Toolbar toolbar, @NonNull LinearLayout controls,
      @NonNull View footer) {
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.card = card;
    this.container = container;
    this.artwork = artwork;
    this.castButton = castButton;
    this.controls = controls;
    this.equalizerButton = equalizerButton;
    this.footer = footer;
    this.lyricsButton = lyricsButton;
    this.menuButton = menuButton;
    this.pager = pager;
    this.moreButton = moreButton;
    this.overlay = overlay;
    this.playButton = playButton;
    this.previousButton = previousButton;
    this.queueButton = queueButton;
    this.shareButton = shareButton;
    this.repeatButton = repeatButton;
    this.seekBar = seekBar;
    this.sleepButton = sleepButton;
    this.shuffleButton = shuffleButton;
    this.toolbar = toolbar;
    this.nextButton = nextButton;
    this.favoriteButton = favoriteButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    // The root is the footer itself, not a container above all the fields, so attaching getRoot()
    // moves only the footer's subtree.
    return footer;
  }
}
