/*
 * Passes every emitted song list straight to the fragment's adapter through setTracks.
 */
package app.ui.songs

import androidx.lifecycle.Observer
import app.model.Song

class SongsObserver constructor(
    private val fragment: BaseSongsFragment
) : Observer<ArrayList<Song>> {

    override fun onChanged(list: ArrayList<Song>) {
        fragment.adapter.setTracks(list)
    }
}
