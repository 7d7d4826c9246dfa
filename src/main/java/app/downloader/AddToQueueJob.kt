package app.downloader

import app.model.Song
import app.repository.SongRepository
import com.garrilin.source.downloader.SPDownloadService

class AddToQueueJob(private val ids: LongArray, private val service: SPDownloadService) {
    suspend fun run() {
        val songs = ids.toList()
        // Songs are read afresh by id first, and the returned list is what gets queued.
        val data: ArrayList<Song> = SongRepository.reloadSongs(
            songs
        )
        service.addSongsToQueue(
            null, data
        )
    }
}
