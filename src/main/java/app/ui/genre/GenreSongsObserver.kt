/*
 * Applies each album list for the genre screen to its activity. The adapter receives the whole
 * list, and the divider and track list are hidden when the list is empty. A header collage is
 * built from album artwork, with PaletteCallback called once loading ends.
 */
package app.ui.genre

import android.net.Uri
import android.view.View
import androidx.lifecycle.Observer
import app.model.Album
import com.bumptech.glide.Glide
import com.garrilin.R
import com.garrilin.ui.screens.genre.GenreSongsActivity

internal class GenreSongsObserver(private val activity: GenreSongsActivity ) : Observer<Any?> {


    override fun onChanged(value: Any?) {
        val albums = value as List<Album>
        GenreSongsActivity.DEFAULT_SCROLL_POSITION

        with(activity) {
            adapter.apply {
                this.albums = albums
                notifyDataSetChanged()
            }
            if (albums.isEmpty()) {
                viewBinding.divider.visibility = View.GONE
                viewBinding.trackList.visibility = View.GONE
            } else {
                viewBinding.divider.visibility = View.VISIBLE
                viewBinding.trackList.visibility = View.VISIBLE
            }
            if (albums.isNotEmpty()) {
                // Up to four artwork URIs for the header collage
                val uris = ArrayList<Uri>( )
                for (album in albums) {
                    val artwork = album.artwork
                    if (artwork != null) uris.add( artwork )
                    // Albums without artwork are skipped; with artwork on albums 1, 2, 3 and 5,
                    // the loop stops after album 5 holding four URIs.
                    if (uris.size >= 4) break
                }
                // Glide refuses a destroyed activity, so the collage is skipped then, as it is
                // when no album has artwork.
                if (uris.isEmpty().not() && !isDestroyed) {
                    viewBinding.coverCollage.setImages(
                        Glide.with(this),
                        uris,
                        R.drawable.ic_album_empty_art,
                        PaletteCallback(activity)
                    )
                }
            }
        }
    }
}
