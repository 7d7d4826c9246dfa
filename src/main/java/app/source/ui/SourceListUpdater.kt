/*
 * Regroups loaded source items into sections and pushes them to the fragment's adapter. Local and
 * WebDAV sources always go to the local group, whatever their connection state; the others split
 * by isConnected into active and inactive. Each non-empty group is added after its header string,
 * in the order active, inactive, local.
 */
package app.source.ui

import app.R
import app.source.dropbox.LocalSource
import app.source.dropbox.WebDavSource
import music.requests.SourceItem

class SourceListUpdater(private val fragment: SourceFragment) : (List<SourceItem>) -> Unit {
    override fun invoke(arr: List<SourceItem>) {
        val adapter = fragment.adapter
        val ctx = fragment.requireContext()
        val active = ArrayList<SourceItem>()
        val inactive = ArrayList<SourceItem>()
        val local = ArrayList<SourceItem>()

        for (item in arr) {
            val source = item.source
            if (source is LocalSource || source is WebDavSource) {
                local.add(item)
            } else if (item.isConnected) {
                active.add(item)
            } else {
                inactive.add(item)
            }
        }
        // For example, one connected cloud item and one local item give: active header, the
        // connected item, local header, the local item. No inactive header appears.
        val items = ArrayList<Any>()

        if (active.isNotEmpty()) {
            items.add(ctx.getString(R.string.active))
            items.addAll(active)
        }

        if (inactive.isNotEmpty()) {
            items.add(ctx.getString(R.string.inactive))
            items.addAll(inactive)
        }

        if (local.isNotEmpty()) {
            items.add(ctx.getString(R.string.local))
            items.addAll(local)
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
        // applyContentAdapter is called only while the RecyclerView has no adapter, so later
        // results just notify the existing one.
        if (fragment.recyclerView?.adapter == null) {
            fragment.applyContentAdapter(adapter)
        }
        fragment.adBinding?.swipeRefresh?.isRefreshing = false
    }
}
