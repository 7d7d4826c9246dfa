/*
 * Replaces the adapter's whole album list with each emitted value and redraws every row.
 */
package app.ui.album

import androidx.lifecycle.Observer
import app.model.Album

class AlbumsObserver(
    val owner: AlbumsFragment
) : Observer<List<Album>> {

    override fun onChanged(value: List<Album>) {
        owner.albumAdapter.apply {
            albums = value
            notifyDataSetChanged()
        }
    }
}
