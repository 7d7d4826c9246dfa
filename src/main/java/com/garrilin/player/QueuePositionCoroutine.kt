package com.garrilin.player

import app.model.Song
import app.repository.SongRepository
import app.util.Logger2

class QueuePositionCoroutine(
    private val playerListener: Song
) {
    /**
     * Updates the play date and increments the play count for a song in the database.
     */
    operator suspend fun invoke() {
        Logger2.debug(
            "MusicService",
            "songId = ${playerListener.id}, Updating play count and play date"
        )
        // The database is keyed by fileId and sourceId. The song id appears only in the log line.
        val songId = playerListener.fileId
        val sourceId = playerListener.sourceId
        val time = System.currentTimeMillis()
        // These are two separate writes. If the second one fails, the play date stays updated but
        // the count does not.
        SongRepository.setLastPlayed(time, songId, sourceId)
        SongRepository.incrementPlayCount(songId, sourceId)
    }
}
