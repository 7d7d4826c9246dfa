/*
 * Shows the player queue as a reorderable list fed by the queue's LiveData rather than a loader.
 * QueueDragCallback only animates moves in the adapter while a drag is in progress. It records the
 * first source and last target position and applies one MusicPlayer.moveSong when the gesture
 * ends, while a swipe removes the song at once. Hosted inside the now-playing screen, the fragment
 * starts hidden, drops its padding and adds no menu of its own.
 */
package app.ui.songs2

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TrackListAdapter2
import app.model.ItemLoader
import app.ui.nowplaying.BaseNowPlayingFragment
import app.ui.songs.BaseSongsFragment
import app.util.Logger2
import com.garrilin.R
import player.MusicPlayer

class QueueFragment : BaseSongsFragment() {

    override fun getDefaultVisibility(): Int = when {
        parentFragment is BaseNowPlayingFragment -> View.GONE
        else -> View.VISIBLE
    }

    override fun setupAdapter(adapter: TrackListAdapter2) {
        adapter.apply {
            isCompactLayout = false
            swipeEnabled = true
            showHeader = false
        }
    }

    /**
     * No loader: the list is filled from MusicPlayer.queue in onViewCreated and afterwards by
     * SongsObserver.
     */
    override fun getSongProvider(): ItemLoader? = null
    override fun onStatusUpdate(action: String?, count: String?) = Unit

    /**
     * Posted to the RecyclerView so the scroll runs after pending layout work; nothing happens
     * while recyclerView is null.
     */
    override fun onShuffleStateChanged(enabled: Boolean) {
        recyclerView?.post(PlaylistScrollRunnable(this, 0))
    }

    override val adUnitId: String? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inside the now-playing screen the queue menu is not inflated, so the clear-queue item
        // appears only when this fragment stands alone.
        if (parentFragment !is BaseNowPlayingFragment) {
            inflater.inflate(R.menu.menu_queue, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Clearing does not consume the event; the super call still runs and its result is
        // returned.
        if (item.itemId == R.id.clear_queue_menu_item) {
            MusicPlayer.clearQueue()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // The helper is attached to the list and also handed to the adapter, because with
        // long-press drag off a drag starts only through an explicit startDrag call.
        val touchHelper = ItemTouchHelper(QueueDragCallback())
        touchHelper.attachToRecyclerView(recyclerView)
        adapter.touchHelper = touchHelper

        setupLayoutManager(false, disableGrid = false)
        applyContentAdapter(adapter)

        if (parentFragment is BaseNowPlayingFragment) {
            recyclerView?.setPadding(0, 0, 0, 0)
        }

        // The observer is tied to viewLifecycleOwner so it stops with the view, and the current
        // list is applied right away.
        MusicPlayer.queue.run {
            queueLiveData.observe(viewLifecycleOwner, SongsObserver(this@QueueFragment))
            // Without a published value, fall back to the backing queue list
            val currentQueue = queueLiveData.value ?: queue
            adapter.setTracks(currentQueue)
        }

        recyclerView?.post(PlaylistScrollRunnable(this, 0))
    }

    /**
     * ItemTouchHelper Callback for drag-and-drop reordering and swipe-to-remove.
     */
    inner class QueueDragCallback : ItemTouchHelper.SimpleCallback(0, 0) {
        /**
         * Both markers stay -1 between gestures; clearView resets them after each one.
         */
        private var dragFrom = -1
        private var dragTo = -1

        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPos = viewHolder.bindingAdapterPosition
            val toPos = target.bindingAdapterPosition

            // dragFrom keeps the first start position across move steps while dragTo follows the
            // latest target, so dragging row 2 past rows 3 and 4 gives 2 and 4.
            if (dragFrom == -1) dragFrom = fromPos
            dragTo = toPos
            adapter.notifyItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        /**
         * Removes the song from the player first, then tells the adapter the row is gone.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val pos = viewHolder.bindingAdapterPosition
            MusicPlayer.removeSongAt(pos)
            adapter.notifyItemRemoved(viewHolder.bindingAdapterPosition)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // Only a drag that actually changed position reaches the player, as one move from the
            // first to the last slot; a drag back to its starting row does nothing.
            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                Logger2.debug("QueueFragment", "Track Moved from: $dragFrom to: $dragTo")
                MusicPlayer.moveSong(dragFrom, dragTo)
            }
            dragFrom = -1
            dragTo = -1
        }

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Disable dragging for the header row
            if (adapter.showHeader && viewHolder.bindingAdapterPosition == 0) return 0

            // Disable dragging while the queue is unsettled
            if (MusicPlayer.queue.isQueueUnsettled()) return 0

            // Grid layouts allow drags in all four directions and lists only vertically; swiping
            // toward START or END removes the row through onSwiped.
            val dragFlags = if (recyclerView?.layoutManager is GridLayoutManager) {
                ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else {
                ItemTouchHelper.DOWN or ItemTouchHelper.UP
            }
            return makeMovementFlags(dragFlags, ItemTouchHelper.START or ItemTouchHelper.END)
        }
    }
}
