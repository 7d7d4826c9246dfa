/*
 * Handles a tap on a source row. Non-cloud sources and logged-in cloud sources open the source
 * bottom sheet, while a cloud source with no login makes the activity observe a cloud login for
 * its id. Nothing happens if the adapter has no fragment.
 */
package app.source.ui

import android.view.View
import app.config.FragmentUtils.baseActivity
import music.requests.SourceItem
import app.source.CloudSource

internal class SourceInfoClickListener(private val adapter: SourceAdapter, private val item: SourceItem, position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.fragment?.let { sourceFragment ->
            val source = item.source
            if (source is CloudSource) {
                if (source.isLoggedIn(sourceFragment.requireContext())) {
                    SourceBottomSheetFragment.show(source.id, sourceFragment.childFragmentManager)
                } else {
                    sourceFragment.baseActivity?.observeCloudLogin(source.id)
                }
            } else {
                SourceBottomSheetFragment.show(source.id, sourceFragment.childFragmentManager)
            }
        }
    }
}
