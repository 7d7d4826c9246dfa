package app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class CoordinatorToolbarBinding implements ViewBinding {
  @NonNull
  public final Toolbar toolbar;

  /**
   * Only the toolbar is stored. The coordinator root is accepted but not kept.
   */
  public CoordinatorToolbarBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar) {
    this.toolbar = toolbar;
  }
}
