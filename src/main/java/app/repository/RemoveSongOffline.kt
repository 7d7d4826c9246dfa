package app.repository

import android.content.Context
import app.menu.dispatch.getMainApplication
import app.model.Song

/**
 * Removes one song's offline copy: its download (keyed by the file uri, as AppUtil.downloadSong
 * queues it) is dropped from the download manager together with its cached data, and the song is
 * marked not downloaded. Returns true when the song's row was updated. Runs blocking database
 * work, so call it off the main thread.
 */
fun removeSongOffline(context: Context, song: Song): Boolean {
    context.getMainApplication()?.let { app ->
        // Download removal needs a manager, so the player is initialised first when it is absent.
        if (app.downloadManager == null) {
            app.initPlayer()
        }
        app.downloadManager?.removeDownload(song.fileUri.toString())
    }
    return SongDownloadedUpdater(song.fileId, song.sourceId, false)
}
