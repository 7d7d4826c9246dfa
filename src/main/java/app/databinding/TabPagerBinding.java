/*
 * Inflates tab_pager and binds its pager and its tab strip. inflate produces the detached layout
 * root, attaches it to parent only on request, and passes it to bind. bind needs both children to
 * be present before it constructs the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.garrilin.R;
import com.google.android.material.tabs.TabLayout;

/**
 * A tabbed pager page (layout tab_pager): the tab strip over a ViewPager2, in a coordinator root.
 */
public final class TabPagerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TabLayout tabLayout;

  public TabPagerBinding(@NonNull CoordinatorLayout rootView, @NonNull ViewPager2 viewPager,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root itself; parent serves only
    // for layout params until the explicit addView.
    View root = inflater.inflate(R.layout.tab_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabPagerBinding bind(@NonNull View rootView) {
    // The pager is looked up before the tabs, and id is set before each lookup so a break leaves
    // it on the missing view. If view_pager is found but tab_layout is not, the message names
    // tab_layout.
    int id = R.id.view_pager;
    missingId: {
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) break missingId;
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) break missingId;
      // The root must be a CoordinatorLayout, or this cast throws a ClassCastException.
      return new TabPagerBinding((CoordinatorLayout) rootView, viewPager, tabLayout);
    }
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
