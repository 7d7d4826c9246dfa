package app.repository

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.model.Song

class AddToPlaylistTask(private val songs: List<Song>, private val playlistId: Int) {
    suspend fun run() {
        val helper = DatabaseRepository.writableDatabase()
        // If any insert throws, the success mark is skipped and endTransaction rolls back every
        // earlier insert.
        helper.beginTransaction()
        try {
            // Songs go after the playlist's last song, in list order; a song already in the
            // playlist is skipped and takes no order.
            var order = MaxCustomSongOrderQuery(playlistId)
            for (song in songs) {
                val values = ContentValues().apply {
                    put("playlist_id", playlistId)
                    put("song_id", song.fileId)
                    put("song_type", song.sourceId)
                    put("song_order", order + 1)
                }
                if (helper.insertWithOnConflict("playlist_songs", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1L)
                    order++
            }
            helper.setTransactionSuccessful()
        } finally {
            helper.endTransaction()
        }
    }
}
