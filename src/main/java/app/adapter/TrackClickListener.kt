/*
 * Handles a tap on a track row. While selection is active it toggles the row's selection at once;
 * otherwise it posts a PlayTrackRunnable after 100 ms.
 */
package app.adapter

import android.view.View
import app.model.Song

class TrackClickListener(val adapter: TrackListAdapter2, val holder: TrackListAdapter2.TrackViewHolder,
        val track: Song, val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        if (adapter.isSelectionActive()) {
            holder.toggleSelection(track)
            return
        }

        v.postDelayed(PlayTrackRunnable(adapter, position), 100)
    }
}
