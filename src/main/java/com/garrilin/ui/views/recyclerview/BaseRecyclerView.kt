/*
 * A RecyclerView that trades places with an optional empty view: when the adapter holds no items,
 * the empty view is shown and the list is hidden, and otherwise the reverse. A DataChangeObserver
 * bound to this view is registered on each adapter passed to setAdapter.
 */
package com.garrilin.ui.views.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.recyclerview.DataChangeObserver

class BaseRecyclerView(context: Context, attrs: AttributeSet) :
    RecyclerView(context, attrs) {

    private var emptyView: View? = null

    private val dataObserver = DataChangeObserver(this)

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        val dataObserver = dataObserver
        super.setAdapter(adapter)
        // Unregister data observer
        try {
            this.adapter?.unregisterAdapterDataObserver(dataObserver)
        } catch (ignored: Exception) {

        }
        // Register DataChangeObserver
        adapter?.registerAdapterDataObserver(dataObserver)
        // Called once by hand so the observer handles the new adapter's current contents without
        // waiting for a change notification.
        dataObserver.onChanged()
    }


    /**
     * Sets an empty view
     * @param emptyView for empty state
     */
    public fun setEmptyView(emptyView: View?) {
        this.emptyView = emptyView
        updateEmptyViewVisibility()
    }

    fun updateEmptyViewVisibility() {
        // With no adapter set, both visibilities are left as they are.
        val adapter = adapter ?: return
        if (adapter.itemCount == 0) {
            emptyView?.visibility = View.VISIBLE
            visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            visibility = View.VISIBLE
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
