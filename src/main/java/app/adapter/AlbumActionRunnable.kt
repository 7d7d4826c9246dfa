package app.adapter

import android.content.Intent
import app.model.Album
import com.garrilin.ui.screens.album.AlbumSongsActivity

/**
 * Opens the screen of the clicked row's album. Posted 100 ms after the click; a row whose view has
 * no context opens nothing.
 */
class AlbumActionRunnable(
    private val holder: AlbumAdapter.AlbumViewHolder,
    private val album: Album
) : Runnable {

    override fun run() {
        val context = holder.itemView.context ?: return
        val intent = Intent(context, AlbumSongsActivity::class.java)
        intent.putExtra("EXTRA_ALBUM", album)
        ActivityLaunchRunnable.startActivityWithLog(context, intent)
    }
}
