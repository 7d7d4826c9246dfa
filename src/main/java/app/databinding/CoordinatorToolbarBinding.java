/*
 * Wraps the coordinator_toolbar layout, exposing its CoordinatorLayout root and its toolbar.
 * inflate builds the layout with no parent and hands it to bind, which casts the root and fetches
 * the toolbar by id.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class CoordinatorToolbarBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  public CoordinatorToolbarBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoordinatorToolbarBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    return bind(inflater.inflate(com.garrilin.R.layout.coordinator_toolbar, null, false));
  }

  @NonNull
  public static CoordinatorToolbarBinding bind(@NonNull android.view.View rootView) {
    // The findViewById result goes straight to the constructor with no presence check.
    return new CoordinatorToolbarBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
