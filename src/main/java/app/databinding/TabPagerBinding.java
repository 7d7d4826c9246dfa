package app.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

public final class TabPagerBinding implements ViewBinding {
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Same shape as TabViewPagerBinding: only the pager and tabs are kept, and the coordinator root
   * is dropped.
   */
  public TabPagerBinding(@NonNull CoordinatorLayout rootView, @NonNull ViewPager2 viewPager,
      @NonNull TabLayout tabLayout) {
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
  }
}
