package app.adapter

import android.content.Intent
import app.model.Artist
import com.garrilin.ui.screens.artist.ArtistSongsActivity

/**
 * Opens the screen of the clicked row's artist. Posted 100 ms after the click; a row whose view has
 * no context opens nothing.
 */
class ArtistActionRunnable(
    private val holder: ArtistAdapter.ArtistViewHolder,
    private val artist: Artist
) : Runnable {

    override fun run() {
        val context = holder.itemView.context ?: return
        val intent = Intent(context, ArtistSongsActivity::class.java)
        intent.putExtra("EXTRA_ARTIST", artist)
        ActivityLaunchRunnable.startActivityWithLog(context, intent)
    }
}
