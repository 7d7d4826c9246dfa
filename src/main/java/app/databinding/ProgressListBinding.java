/*
 * Binds a simple list screen made of a progress bar, a BaseRecyclerView and a toolbar under a
 * CoordinatorLayout. inflate builds the tree from the progress_list layout and passes it to bind,
 * which looks up the three children by id and passes them to the constructor. getRoot returns the
 * root that bind received.
 */
package app.databinding;

import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.garrilin.ui.views.recyclerview.BaseRecyclerView;

public final class ProgressListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final BaseRecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  public ProgressListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull BaseRecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressListBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // No parent is given and the view is not attached, so the caller adds getRoot() where it is
    // needed.
    return bind(inflater.inflate(com.garrilin.R.layout.progress_list, null, false));
  }

  @NonNull
  public static ProgressListBinding bind(@NonNull android.view.View rootView) {
    // The cast requires the layout's top-level view to be a CoordinatorLayout. The three lookups
    // follow the constructor order: progressBar, recyclerView, toolbar.
    return new ProgressListBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.progressBar),
        rootView.findViewById(com.garrilin.R.id.recyclerView),
        rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
