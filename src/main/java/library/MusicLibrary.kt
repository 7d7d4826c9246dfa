package library

import android.content.Context
import android.os.Bundle
import app.model.Song
import app.repository.SongRepository
import app.repository.getLastPlayedSongs
import app.repository.getMostPlayedSongs

/**
 * The song lists of the media browse tree and its search, read from the song database.
 */
object MusicLibrary {

    /** Songs with a last played date, newest first (or shuffled), at most [limit]. */
    suspend fun loadRecentlyPlayed(shuffle: Boolean, context: Context, limit: String?): ArrayList<Song> =
        getLastPlayedSongs(context, shuffle, limit)

    /** Songs played at least once, most played first (or shuffled), at most [limit]. */
    suspend fun loadMostPlayed(shuffle: Boolean, context: Context, limit: String?): ArrayList<Song> =
        getMostPlayedSongs(context, shuffle, limit)

    /** Favourite songs, at most [limit]. */
    suspend fun loadFavorites(shuffle: Boolean, context: Context, limit: String?): ArrayList<Song> =
        SongRepository.getFavoriteSongs(context, limit, shuffle)

    /** Songs matching a voice or text search, at most [length]. */
    suspend fun search(context: Context, query: String, extras: Bundle, length: Int): ArrayList<Song> =
        SongRepository.searchSongs(context, query, extras, length)
}
