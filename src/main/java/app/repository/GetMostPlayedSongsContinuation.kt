package app.repository

import android.content.Context
import app.model.Song

/**
 * Returns the most played songs.
 *
 * @param c      Context
 * @param shuffle `true` shuffle the songs, otherwise no.
 * @param limit   `String` SQL LIMIT such as "0,20", or null for no limit.
 * @return `ArrayList<Song>` The most played songs.
 */
suspend fun getMostPlayedSongs(c: Context, shuffle: Boolean, limit: String?): ArrayList<Song> {
    // RANDOM() shuffles in SQL; otherwise the highest play counts come first.
    val sortOrder = if (shuffle) "RANDOM()" else "played_count DESC"

    // Songs with a play count of 0 are left out.
    val songs = SongRepository.getTracks(c,
        "played_count != 0", null, limit, sortOrder
    )

    return songs
}
