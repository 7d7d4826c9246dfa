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

  /** fragmentContainer and titleText again, under their ids now_playing_holder and downloaded_only_text. */
  @NonNull
  public final FrameLayout nowPlayingHolder;

  @NonNull
  public final TextView downloadedOnlyText;

  public BottomNavBinding(@NonNull BottomNavigationView bottomNavigation,
      @NonNull TextView titleText, @NonNull FrameLayout fragmentContainer,
      @NonNull Toolbar toolbar) {
    this.bottomNavigation = bottomNavigation;
    this.titleText = titleText;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
    this.nowPlayingHolder = fragmentContainer;
    this.downloadedOnlyText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return (View) bottomNavigation.getParent();
  }
}
