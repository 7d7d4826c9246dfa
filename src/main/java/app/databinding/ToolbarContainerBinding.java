/*
 * Holds the toolbar_container layout's root and toolbar. inflate creates the layout and passes it
 * to bind, which finds the toolbar by id and builds the binding.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ToolbarContainerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  public ToolbarContainerBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarContainerBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // The view is inflated without a parent and left detached, so the caller attaches getRoot().
    return bind(inflater.inflate(com.garrilin.R.layout.toolbar_container, null, false));
  }

  @NonNull
  public static ToolbarContainerBinding bind(@NonNull android.view.View rootView) {
    // The cast requires the layout's top-level view to be a CoordinatorLayout, otherwise
    // ClassCastException is thrown.
    return new ToolbarContainerBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
