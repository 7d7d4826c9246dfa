/*
 * Replaces the fragment adapter's artist list with each new value from LiveData and redraws all
 * rows with notifyDataSetChanged.
 */
package app.artist

import androidx.lifecycle.Observer
import app.model.Artist

class ArtistsObserver(private val fragment: ArtistsFragment) : Observer<ArrayList<Artist>> {
    override fun onChanged(value: ArrayList<Artist>) {
        val artists = value
        fragment.let {
            it.artistAdapter.artists = artists
            it.artistAdapter.notifyDataSetChanged()
        }
    }
}
