/*
 * Gives fragments overridable refresh and back-press hooks, which BaseActivity.onBackPressed
 * queries, plus a static helper that shows the host activity's loading dialog.
 */
package app.ui.songs

import androidx.fragment.app.Fragment
import app.config.FragmentUtils.baseActivity

abstract class BaseFragment : Fragment() {

    open fun onFragmentRefresh() {

    }

    open fun handleBackPress(): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun showLoadingFor(fragment: BaseSongsFragment) {
            fragment.baseActivity?.showLoadingDialog()
        }
    }
}
