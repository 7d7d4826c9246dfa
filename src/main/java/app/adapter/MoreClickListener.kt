/*
 * Handles a row's menu button by posting a ShowTrackDetailsRunnable on the clicked view after a
 * 100 ms delay.
 */
package app.adapter

import android.view.View
import app.model.Song

class MoreClickListener(val adapter: TrackListAdapter2,
        val position: Int, val track: Song) : View.OnClickListener {

    override fun onClick(view: View) {
        view.postDelayed(ShowTrackDetailsRunnable(adapter, position, track, view), 100)
    }
}
