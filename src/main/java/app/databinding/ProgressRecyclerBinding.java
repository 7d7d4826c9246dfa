/*
 * Holds a LinearLayout root with three buttons, a progress bar, a recycler view and one more
 * action button. There is no inflate or bind; a caller passes the views to the constructor, and
 * getRoot returns the root.
 */
package app.databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garrilin.ui.views.recyclerview.BaseRecyclerView;

public final class ProgressRecyclerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final BaseRecyclerView recyclerView;

  @NonNull
  public final Button actionButton;

  /**
   * The four Button arguments share a type, so their order alone decides which field each lands
   * in.
   */
  public ProgressRecyclerBinding(@NonNull LinearLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull Button thirdButton,
      @NonNull ProgressBar progressBar, @NonNull BaseRecyclerView recyclerView,
      @NonNull Button actionButton) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    // actionButton is the fourth Button argument but comes last, after the recycler view, not next
    // to the other three buttons.
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
