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
        val downloadManager = application.getMainApplication()?.downloadManager
        for (song in songs) {
            // Downloads are keyed by the song's file uri, as AppUtil.downloadSong queues them.
            downloadManager?.removeDownload(song.fileUri.toString())
            SongDownloadedUpdater(song.fileId, song.sourceId, false)
        }
    }
}
