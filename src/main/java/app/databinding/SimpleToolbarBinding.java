package app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class SimpleToolbarBinding implements ViewBinding {
  @NonNull
  public final Toolbar toolbar;

  /**
   * Keeps only the toolbar. The coordinator root is accepted but not kept.
   */
  public SimpleToolbarBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar) {
    this.toolbar = toolbar;
  }
}
