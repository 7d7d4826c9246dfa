/*
 * Opens the settings activity for the row's source id when its settings button is tapped, and does
 * nothing while the adapter has no fragment.
 */
package app.source.ui

import android.view.View
import com.garrilin.source.ui.SourceSettingsActivity
import music.requests.SourceItem

internal class SourceSettingsClickListener(private val adapter: SourceAdapter, private val item: SourceItem, position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.fragment?.let { sourceFragment ->
            SourceSettingsActivity.show(sourceFragment.requireContext(), item.source.id)
        }
    }
}
