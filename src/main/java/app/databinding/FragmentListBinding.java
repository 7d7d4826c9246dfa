/*
 * Binds the views of an already inflated list page to typed fields; callers pass in a root they
 * inflated themselves. bind looks each required view up by id in a fixed order and, on the first
 * miss, throws a NullPointerException naming that id's resource. When every view is found it casts
 * the root to FrameLayout and wraps the empty view and its text in a DualLinearBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrilin.R;
import com.garrilin.ui.views.recyclerview.BaseRecyclerView;

/**
 * The list page of AdListFragment (layout fragment_list): a pull-to-refresh list, the empty view
 * shown while the list has no rows, and a bottom panel.
 */
public final class FragmentListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final BaseRecyclerView recyclerView;

  /**
   * Built in bind from the empty_view layout and the empty_text view rather than looked up under
   * one id.
   */
  @NonNull
  public final DualLinearBinding dualBinding;

  @NonNull
  public final LinearLayout bottomPanel;

  private FragmentListBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull BaseRecyclerView recyclerView, @NonNull DualLinearBinding dualBinding,
      @NonNull LinearLayout bottomPanel) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.recyclerView = recyclerView;
    this.dualBinding = dualBinding;
    this.bottomPanel = bottomPanel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing;
    // for example, if recycler_view is absent the message names that resource.
    int id = R.id.swipe_refresh;
    missingId: {
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) break missingId;
      id = R.id.recycler_view;
      BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) break missingId;
      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) break missingId;
      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) break missingId;
      id = R.id.bottom_panel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) break missingId;
      // The cast assumes the layout's root is a FrameLayout; any other root type throws
      // ClassCastException.
      return new FragmentListBinding((FrameLayout) rootView, swipeRefresh, recyclerView,
          new DualLinearBinding(emptyView, emptyView, emptyText), bottomPanel);
    }
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
