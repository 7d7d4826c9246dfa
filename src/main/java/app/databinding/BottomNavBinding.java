package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Unlike the other bindings, this one takes no root view at all. It holds only the navigation bar,
 * title, fragment container and toolbar; its root is the bar's parent.
 */
public final class BottomNavBinding implements ViewBinding {
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  public BottomNavBinding(@NonNull BottomNavigationView bottomNavigation,
      @NonNull TextView titleText, @NonNull FrameLayout fragmentContainer,
      @NonNull Toolbar toolbar) {
    this.bottomNavigation = bottomNavigation;
    this.titleText = titleText;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return (View) bottomNavigation.getParent();
  }
}
