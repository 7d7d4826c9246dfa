/*
 * Holds the queue panel's transport, repeat, shuffle, close and more buttons, its progress bar, a
 * paging list and the queue RecyclerView. The class has no inflate or bind, so the caller
 * constructs it from views it has already found. getRoot returns the footer.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.garrilin.ui.views.recyclerview.PagerRecyclerView;

public final class PlayerQueueBinding implements ViewBinding {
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
   * Seven parameters are ImageButton, so correct wiring depends entirely on argument position. For
   * example, passing nextButton and previousButton in swapped places compiles but reverses them.
   * The parameter order also differs from the field order.
   */
  public PlayerQueueBinding(@NonNull ImageButton closeButton, @NonNull ImageButton moreButton,
      @NonNull DefaultTimeBar progressBar, @NonNull ImageButton nextButton,
      @NonNull ImageButton playButton, @NonNull ImageButton previousButton,
      @NonNull ImageButton repeatButton, @NonNull RecyclerView recyclerView,
      @NonNull PagerRecyclerView pager, @NonNull ImageButton shuffleButton,
      @NonNull View footer) {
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
    // The footer is treated as the root, so getRoot() gives only that view's subtree.
    return footer;
  }
}
