package app.repository

import app.db.AppDatabase
import app.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddToPlaylistTask(private val songs: List<Song>, private val startPosition: Int) {
    suspend fun run() {
        val helper = AppDatabase.getInstance().writableDatabase
        // If any insert throws, the success mark is skipped and endTransaction rolls back every
        // earlier insert.
        helper.beginTransaction()
        try {
            for (song in songs) {
                withContext(Dispatchers.IO) {
                    // Every song is passed the same startPosition.
                    PlaylistRepository.insertPlaylistSong(
                        helper,
                        0,
                        startPosition,
                        song.sourceId,
                        song.fileId
                    )
                }
            }
            helper.setTransactionSuccessful()
        } finally {
            helper.endTransaction()
        }
    }
}
