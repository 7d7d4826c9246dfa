/*
 * Keeps the drawer layout's root, its content binding and its NavigationView, and exposes each of
 * the three under a second field name as well.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;

public final class DrawerNavBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final BottomNavBinding content;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final NavigationView navigationView;

  /** content, drawer and navigationView again, under the names of the activity_main views. */
  @NonNull
  public final BottomNavBinding appBarMain;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navView;

  /**
   * The alias fields are assigned the same references as content, drawer and navigationView, so a
   * view reached through either name is the same object. The rootView is passed separately from
   * drawer, and the constructor does not require the two to be the same object.
   */
  public DrawerNavBinding(@NonNull DrawerLayout rootView, @NonNull BottomNavBinding content,
      @NonNull DrawerLayout drawer, @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.content = content;
    this.drawer = drawer;
    this.navigationView = navigationView;
    this.appBarMain = content;
    this.drawerLayout = drawer;
    this.navView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }
}
