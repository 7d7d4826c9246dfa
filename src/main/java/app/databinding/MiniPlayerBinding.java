/*
 * Holds the mini player's transport, repeat, shuffle and close buttons, its progress bar and its
 * card. The caller passes the views into the constructor, since the class has no inflate or bind,
 * and getRoot returns the card.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.material.card.MaterialCardView;

public final class MiniPlayerBinding implements ViewBinding {
  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final DefaultTimeBar progressBar;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton repeatButton;

  @NonNull
  public final ImageButton shuffleButton;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Six of the arguments are ImageButton, so only their position decides which field each button
   * lands in. Swapping previousButton and nextButton, for example, would still compile.
   */
  public MiniPlayerBinding(@NonNull ImageButton previousButton, @NonNull ImageButton playPauseButton,
      @NonNull DefaultTimeBar progressBar, @NonNull ImageButton nextButton,
      @NonNull ImageButton repeatButton, @NonNull ImageButton shuffleButton,
      @NonNull MaterialCardView card, @NonNull ImageButton closeButton) {
    this.previousButton = previousButton;
    this.playPauseButton = playPauseButton;
    this.progressBar = progressBar;
    this.nextButton = nextButton;
    this.repeatButton = repeatButton;
    this.shuffleButton = shuffleButton;
    this.card = card;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    // The card serves as the root, so attaching or removing getRoot() moves the card together with
    // whatever it contains.
    return card;
  }
}
