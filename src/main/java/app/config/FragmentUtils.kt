/*
 * Finds the BaseActivity that hosts a Fragment and reports attachment based on the result of
 * isSupported.
 */
package app.config

import androidx.fragment.app.Fragment
import app.menu.dispatch.isSupported
import app.ui.songs.BaseActivity

object FragmentUtils {

    @JvmStatic
    val Fragment.baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    /**
     * Throws IllegalStateException when the host is missing or isn't a BaseActivity.
     */
    val Fragment.requireBaseActivity: BaseActivity
        get() = baseActivity ?: throw IllegalStateException("BaseActivity is null")

    @JvmStatic
    val Fragment.isAttached: Boolean
        get() = !isActivityDetached

    val Fragment.isActivityDetached: Boolean
        get() = baseActivity?.let { isSupported(it) } ?: true
}
