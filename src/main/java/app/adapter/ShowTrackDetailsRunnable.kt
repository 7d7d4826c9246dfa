/*
 * Opens the track menu after MoreClickListener's delay by launching ListMenuClickCoroutine in the
 * fragment's lifecycleScope, which is cancelled together with that lifecycle. It does nothing if
 * the adapter has no fragment or the fragment is no longer added.
 */
package app.adapter

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.model.Song
import app.ui.songs.ListMenuClickCoroutine
import kotlinx.coroutines.launch

class ShowTrackDetailsRunnable(val adapter: TrackListAdapter2, val position: Int,
                               val track: Song, val view: View) : Runnable {

    override fun run() {
        val fragment = adapter.fragment ?: return
        if (!fragment.isAdded) return

        fragment.lifecycleScope.launch {
            ListMenuClickCoroutine(fragment, view, track, position).run()
        }
    }
}
