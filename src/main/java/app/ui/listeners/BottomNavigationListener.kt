/*
 * Turns bottom-navigation taps into screen changes on the MainActivity host. For each known item
 * it first saves a distinct integer under "start_page_library", then switches the screen: it posts
 * a runnable through MainActivity.postToMainHandler, or it calls selectTabDelayed or
 * showDefaultPage directly. The home item also resets "library_start_page_index" to 0. Because
 * each preference edit uses apply(), the new value is in memory before the screen switch runs.
 */
package app.ui.listeners

import android.view.KeyEvent
import android.view.MenuItem
import app.callbacks.ActivityFragmentRunnable
import app.callbacks.FolderFragmentRunnable
import app.util.SettingsStore
import com.google.android.material.navigation.NavigationBarView
import com.garrilin.R
import com.garrilin.ui.screens.main.MainActivity

/**
 * `host` is cast to MainActivity for navigation; it throws ClassCastException for another host.
 */
class BottomNavigationListener(val host: KeyEvent.Callback): NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = host as MainActivity
        when (item.itemId) {
            R.id.nav_library_local -> {
                SettingsStore.preferences?.edit()?.apply {
                    putInt("start_page_library", 1)
                    apply()
                }

                MainActivity.postToMainHandler(activity, FolderFragmentRunnable(activity, 1))
                return true
            }
            R.id.nav_home -> {
                SettingsStore.preferences?.edit()?.apply {
                    // With this reset, a LibraryFragment opened later without a "tab_position"
                    // argument starts on its first page.
                    putInt("library_start_page_index", 0)
                    apply()
                }
                SettingsStore.preferences?.edit()?.apply {
                    putInt("start_page_library", 0)
                    apply()
                }
                activity.selectTabDelayed(0)
                return true
            }
            R.id.nav_library -> {
                SettingsStore.preferences?.edit()?.apply {
                    putInt("start_page_library", 2)
                    apply()
                }
                MainActivity.postToMainHandler(activity, ShowDefaultFragmentRunnable(activity))
                return true
            }
            R.id.nav_playlists -> {
                SettingsStore.preferences?.edit()?.apply {
                    putInt("start_page_library", 3)
                    apply()
                }

                MainActivity.postToMainHandler(activity, ActivityFragmentRunnable(activity, 1))
                return true
            }
            R.id.nav_index -> {
                SettingsStore.preferences?.edit()?.apply {
                    putInt("start_page_library", 4)
                    apply()
                }
                activity.showDefaultPage()
                return true
            }
        }
        // Item ids not matched above also return true, so the bar shows any tapped item as
        // selected.
        return true
    }

}
