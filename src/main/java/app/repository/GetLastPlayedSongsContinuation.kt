package app.repository

import android.content.Context
import app.model.Song

/**
 * Returns the last played songs.
 *
 * @param c      Context
 * @param shuffle `true` shuffle the songs, otherwise no.
 * @param limit   `String` SQL LIMIT such as "0,20", or null for no limit.
 * @return `ArrayList<Song>` The last played songs.
 */
suspend fun getLastPlayedSongs(c: Context, shuffle: Boolean, limit: String?): ArrayList<Song> {
    // RANDOM() shuffles in SQL; otherwise the most recent plays come first.
    val sortOrder = if (shuffle) "RANDOM()" else "last_played_date DESC"

    // Rows with an empty last_played_date are left out.
    val songs = SongRepository.getTracks(c,
        "last_played_date != ''", null, limit, sortOrder
    )

    return songs
}
