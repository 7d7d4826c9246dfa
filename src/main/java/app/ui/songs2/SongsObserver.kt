/*
 * Replaces the queue fragment's adapter tracks with each new queue list the LiveData delivers.
 */
package app.ui.songs2

import androidx.lifecycle.Observer
import app.model.Song

class SongsObserver(private val fragment: QueueFragment) : Observer<ArrayList<Song>> {
    override fun onChanged(newQueue: ArrayList<Song>) {
        fragment.adapter.setTracks(newQueue)
    }
}
