package com.garrilin.player

import app.model.Song
import app.repository.SongRepository
import app.util.Logger2

class QueuePositionCoroutine(
    private val song: Song
) {
    /**
     * Updates the play date and increments the play count for a song in the database.
     */
    operator suspend fun invoke() {
        Logger2.debug(
            "MusicService",
            "songId = ${song.id}, Updating play count and play date"
        )
        // The database is keyed by fileId and sourceId. The song id appears only in the log line.
        val fileId = song.fileId
        val sourceId = song.sourceId
        val time = System.currentTimeMillis()
        // These are two separate writes. If the second one fails, the play date stays updated but
        // the count does not.
        SongRepository.setLastPlayed(time, fileId, sourceId)
        SongRepository.incrementPlayCount(fileId, sourceId)
    }
}
