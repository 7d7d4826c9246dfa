package app.ui.listeners

import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.core.view.accessibility.AccessibilityViewCommand
import app.callbacks.ActivityFragmentRunnable
import app.callbacks.FolderFragmentRunnable
import app.util.SettingsStore
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.navigation.NavigationBarView
import com.garrilin.R
import com.garrilin.ui.screens.main.MainActivity

/**
 * `host` is cast to MainActivity for navigation and to BottomSheetDragHandleView for the
 * accessibility command. Each path throws ClassCastException if the host has the other type.
 */
class BottomNavigationListener(val host: KeyEvent.Callback): NavigationBarView.OnItemSelectedListener, AccessibilityViewCommand {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = host as MainActivity
        when (item.itemId) {
            R.id.menu_folders -> {
                // "start_page_library" records the chosen page: 0 library, 1 folders, 2 explore, 3
                // activity, 4 settings.
                SettingsStore.preferences?.edit()?.apply {
                    putInt("start_page_library", 1)
                    apply()
                }

                MainActivity.postToMainHandler(activity, FolderFragmentRunnable(activity, 1))
                return true
            }
            R.id.menu_library -> {
                SettingsStore.preferences?.edit()?.apply {
                    // Resets the tab index LibraryFragment saves on pause, so the library reopens
                    // on its first tab, matching selectTabDelayed(0).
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
            R.id.menu_explore -> {
                SettingsStore.preferences?.edit()?.apply {
                    putInt("start_page_library", 2)
                    apply()
                }
                MainActivity.postToMainHandler(activity, ShowDefaultFragmentRunnable(activity))
                return true
            }
            R.id.menu_activity -> {
                SettingsStore.preferences?.edit()?.apply {
                    putInt("start_page_library", 3)
                    apply()
                }

                MainActivity.postToMainHandler(activity, ActivityFragmentRunnable(activity, 1))
                return true
            }
            R.id.menu_settings -> {
                SettingsStore.preferences?.edit()?.apply {
                    putInt("start_page_library", 4)
                    apply()
                }
                activity.showDefaultPage()
                return true
            }
        }
        // Unknown item ids are still reported as selected.
        return true
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        return BottomSheetDragHandleView.c(host as BottomSheetDragHandleView, view, arguments)
    }
}
