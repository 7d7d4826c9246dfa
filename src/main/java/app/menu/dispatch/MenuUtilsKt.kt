package app.menu.dispatch

import android.view.Menu

import androidx.annotation.IdRes

/**
 * Utility functions for [Menu].
 */

/**
 * Hide a specific [Menu] item by its [id].
 */
fun Menu.hideMenuItem(@IdRes id: Int) {
	setMenuItemVisible(id, show = false)
}

/**
 * Set the visibility of a specific [Menu] item by its [id].
 */
fun Menu.setMenuItemVisible(@IdRes id: Int, show: Boolean) {
	// An id not present in the menu is ignored silently, because findItem returns null.
	findItem(id)?.isVisible = show
}

/**
 * Show a specific [Menu] item by its [id].
 */
fun Menu.showMenuItem(@IdRes id: Int) {
	setMenuItemVisible(id, show = true)
}
