package app.adapter

import android.content.Intent
import app.model.Folder
import com.garrilin.ui.screens.folder.FolderSongsActivity

/**
 * Opens the screen of the clicked row's folder. Posted 100 ms after the click; a row whose view has
 * no context opens nothing.
 */
class TrackClickRunnable(
    private val holder: TrackListAdapter.TrackViewHolder,
    private val folder: Folder
) : Runnable {

    override fun run() {
        val context = holder.itemView.context ?: return
        val intent = Intent(context, FolderSongsActivity::class.java)
        intent.putExtra("EXTRA_FOLDER", folder)
        ActivityLaunchRunnable.startActivityWithLog(context, intent)
    }
}
