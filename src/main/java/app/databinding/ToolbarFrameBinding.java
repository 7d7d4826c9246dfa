/*
 * Holds the toolbar_frame layout's root, a FrameLayout container and a toolbar. inflate creates a
 * detached tree from the layout and passes it to bind, which finds the two children by id and
 * builds the binding.
 */
package app.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ToolbarFrameBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Toolbar toolbar;

  /**
   * bind supplies container before toolbar, matching this parameter order.
   */
  public ToolbarFrameBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout container,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarFrameBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // The tree has no parent and is not attached, so the caller must add getRoot() to its
    // container.
    return bind(inflater.inflate(com.garrilin.R.layout.toolbar_frame, null, false));
  }

  @NonNull
  public static ToolbarFrameBinding bind(@NonNull android.view.View rootView) {
    // The cast requires a CoordinatorLayout root. The lookups run in constructor order, container
    // first and toolbar second.
    return new ToolbarFrameBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.container),
        rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
