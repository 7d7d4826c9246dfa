/*
 * Tracks the last fully visible position of a RecyclerView that uses a LinearLayoutManager. On
 * each scroll it passes that position to the subclass's onLastVisibleItemChanged, but only when
 * the position changes.
 */
package app.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class LastItemScrollListener : RecyclerView.OnScrollListener() {
    private var lastVisiblePosition = RecyclerView.NO_POSITION

    final override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // With any other layout manager, or none, scroll events are ignored.
        if (recyclerView.layoutManager != null && recyclerView.layoutManager is LinearLayoutManager) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val visiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            // Both checks stop a report when nothing is fully visible or when the position is the
            // same as last time.
            if (visiblePosition != RecyclerView.NO_POSITION && visiblePosition != lastVisiblePosition) {
                lastVisiblePosition = visiblePosition
                onLastVisibleItemChanged(lastVisiblePosition)
            }
        }
    }

    abstract fun onLastVisibleItemChanged(position: Int)
}
