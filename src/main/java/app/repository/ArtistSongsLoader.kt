/*
 * Loads one artist's songs by matching artist.artistId against the artist or album_artist column,
 * as the display_artist_type preference picks. The songs are sorted by the artist-songs sort
 * settings.
 */
package app.repository

import android.content.Context
import app.model.Artist
import app.model.Song
import app.util.SettingsStore
import music.sort.SongSort

class ArtistSongsLoader(
    private val artist: Artist,
    private val ascending: Boolean,
    private val context: Context,
    private val limit: String?
) {
    suspend fun load(): ArrayList<Song> {

        val songSort = SongSort("ARTIST_SONGS_SORT_ORDER", "ARTIST_SONGS_SORT_ASCENDING", 12)
        val sortOrder = SongRepository.getSortOrder(songSort, ascending)

        val displayArtistType = SettingsStore.preferences?.getString("display_artist_type", "0")
        val displayArtistTypeValue = displayArtistType?.toIntOrNull() ?: 0
        val artistTypeColumn = if (displayArtistTypeValue == 0) "artist" else "album_artist"

        val selection = "$artistTypeColumn = ?"
        val selectionArgs = arrayOf(artist.artistId)

        // The limit goes to the query only when SQL sorts. Otherwise all matches are fetched,
        // sorted in memory and then cut, so the limit keeps the first songs of the sorted list.
        val songs = SongRepository.getTracks(context, selection, selectionArgs, if (sortOrder == null) null else limit, sortOrder)

        if (sortOrder == null) {
            songSort.sortSongs(songs)
            return applyLimit(songs, limit)
        }

        return songs
    }
}
