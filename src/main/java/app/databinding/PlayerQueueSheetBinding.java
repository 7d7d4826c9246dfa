/*
 * Holds the queue sheet's controls, with the same field names, types and constructor signature as
 * PlayerQueueBinding. The caller builds it directly because the class has no inflate or bind, and
 * getRoot returns the footer.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.garrilin.ui.views.recyclerview.PagerRecyclerView;

public final class PlayerQueueSheetBinding implements ViewBinding {
  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final View footer;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final PagerRecyclerView pager;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final DefaultTimeBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageButton repeatButton;

  @NonNull
  public final ImageButton shuffleButton;

  /**
   * The caller must pass the views in this sequence, which is not the field order. Seven arguments
   * share the ImageButton type, so a misplaced button still compiles.
   */
  public PlayerQueueSheetBinding(@NonNull ImageButton closeButton,
      @NonNull ImageButton moreButton, @NonNull DefaultTimeBar progressBar,
      @NonNull ImageButton nextButton, @NonNull ImageButton playButton,
      @NonNull ImageButton previousButton, @NonNull ImageButton repeatButton,
      @NonNull RecyclerView recyclerView, @NonNull PagerRecyclerView pager,
      @NonNull ImageButton shuffleButton, @NonNull View footer) {
    this.closeButton = closeButton;
    this.footer = footer;
    this.moreButton = moreButton;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.pager = pager;
    this.previousButton = previousButton;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.repeatButton = repeatButton;
    this.shuffleButton = shuffleButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    // The root is the footer field itself, not a separate parent of all the views listed above.
    return footer;
  }
}
