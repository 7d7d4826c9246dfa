/*
 * Keeps a BaseRecyclerView's empty view in step with its adapter by asking the view to recheck
 * visibility after a full change, an insertion or a removal.
 */
package app.recyclerview

import androidx.recyclerview.widget.RecyclerView

import com.garrilin.ui.views.recyclerview.BaseRecyclerView

class DataChangeObserver(private val recyclerView: BaseRecyclerView) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = recyclerView.updateEmptyViewVisibility()
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
        recyclerView.updateEmptyViewVisibility()

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
        recyclerView.updateEmptyViewVisibility()
}
