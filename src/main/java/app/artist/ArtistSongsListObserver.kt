/*
 * Copies each new album list from LiveData into the artist activity's adapter and redraws every
 * row with notifyDataSetChanged.
 */
package app.artist

import androidx.lifecycle.Observer
import app.model.Album
import com.garrilin.ui.screens.artist.ArtistSongsActivity

class ArtistSongsListObserver(private val activity: ArtistSongsActivity) : Observer<List<Album>> {
    override fun onChanged(value: List<Album>) {
        val albums = value
        activity.adapter.let {
            it.albums = albums
            it.notifyDataSetChanged()
        }
    }
}
