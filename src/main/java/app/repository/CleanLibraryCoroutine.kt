package app.repository

import android.app.Application
import app.menu.dispatch.getMainApplication
import app.model.ItemLoader

/**
 * Removes the offline copy of every song of an item (album, artist, genre...): its download is
 * dropped from the download manager and the song is marked not downloaded.
 */
class CleanLibraryCoroutine(
    private val items: ItemLoader,
    private val application: Application
) {
    suspend operator fun invoke() {
        val songs = items.create(application, null, false)
        val mainApplication = application.getMainApplication()
        // Download removal needs a manager, so the player is initialised first when it is absent.
        if (mainApplication?.downloadManager == null) mainApplication?.initPlayer()
        val downloadManager = mainApplication?.downloadManager
        for (song in songs) {
            // Downloads are keyed by the song's file uri, as AppUtil.downloadSong queues them.
            downloadManager?.removeDownload(song.fileUri.toString())
            SongDownloadedUpdater(song.fileId, song.sourceId, false)
        }
    }
}
