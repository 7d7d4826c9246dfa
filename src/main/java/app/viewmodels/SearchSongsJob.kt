/*
 * Turns a text search plus optional album, artist, genre, folder and playlist filters into one SQL
 * selection, and publishes the matching songs to the view model. Each filter is ANDed on with
 * concatenateWhere. Blacklist mode adds source exclusions and queries through querySongs instead
 * of getTracks. A null or blank query publishes an empty list.
 */
package app.viewmodels

import android.database.DatabaseUtils.concatenateWhere
import android.database.DatabaseUtils.sqlEscapeString
import app.menu.dispatch.getApplication
import app.model.Album
import app.model.Artist
import app.model.Folder
import app.model.Genre
import app.model.Playlist
import app.model.Song
import app.repository.SongRepository
import app.util.Logger2
import source.util.SourceUtil

internal class SearchSongsJob(
    private val query: String?,
    private val viewModel: SongsViewModel,
    private val searchTitle: Boolean,
    private val searchArtist: Boolean,
    private val searchAlbum: Boolean,
    private val searchGenre: Boolean,
    private val blacklistOnly: Boolean,
    private val albumFilter: Album?,
    private val artistFilter: Artist?,
    private val genreFilter: Genre?,
    private val folderFilter: Folder?,
    private val playlistFilter: Playlist?
) {
    suspend fun run() {
        // Blank includes whitespace-only input, so "  " yields an empty list without touching the
        // repository.
        val songs = if (query == null || query.isBlank()) {
            ArrayList<Song>()
        } else {
            val context = getApplication(viewModel)
            var arguments: Array<String?>
            var selection: String
            // Only the first enabled flag counts: with searchTitle and searchAlbum both true, only
            // file_name and title are matched. Each ? gets the query wrapped in %, so "rock"
            // becomes %rock% and matches anywhere.
            if (searchTitle) {
                selection = "file_name LIKE ? OR title LIKE ?"
                arguments = arrayOf(
                    "%$query%",
                    "%$query%"
                )
            } else if (searchArtist) {
                selection = "artist LIKE ? OR album_artist LIKE ?"
                arguments = arrayOf(
                    "%$query%",
                    "%$query%"
                )
            } else if (searchAlbum) {
                selection = "album LIKE ?"
                arguments = arrayOf("%$query%")
            } else if (searchGenre) {
                selection = "genre LIKE ?"
                arguments = arrayOf("%$query%")
            } else {
                // With no flag set, all five columns are searched, using five copies of the same
                // pattern, one per ?.
                selection =
                    "file_name LIKE ? OR title LIKE ? OR artist LIKE ? OR album LIKE ? OR genre LIKE ?"
                arguments = arrayOf(
                    "%$query%",
                    "%$query%",
                    "%$query%",
                    "%$query%",
                    "%$query%"
                )
            }
            var blacklist: String
            // concatenateWhere wraps both sides in parentheses and joins them with AND, so an OR
            // group stays intact: "album LIKE ?" becomes "(album LIKE ?) AND (album = 'x')" once
            // sqlEscapeString has quoted the id.
            if (albumFilter != null) {
                blacklist = concatenateWhere(
                    selection,
                    "album = " + sqlEscapeString(
                        albumFilter.albumId
                    )
                )
                selection = blacklist
            }
            if (artistFilter != null) {
                blacklist = concatenateWhere(
                    selection,
                    "artist = " + sqlEscapeString(
                        artistFilter.artistId
                    )
                )
                selection = blacklist
            }
            if (genreFilter != null) {
                blacklist = concatenateWhere(
                    selection,
                    "genre = " + sqlEscapeString(
                        genreFilter.id
                    )
                )
                selection = blacklist
            }
            // A folder match needs parent_id and source_id together in one ANDed clause.
            if (folderFilter != null) {
                blacklist = concatenateWhere(
                    selection,
                    "parent_id = " + sqlEscapeString(
                        folderFilter.fileId
                    ) + " AND source_id = " + sqlEscapeString(folderFilter.sourceId)
                )
                selection = blacklist
            }
            if (playlistFilter != null) {
                val playlistId = playlistFilter.id
                // Built-in playlists are matched by id: -2 requires played_count > 0, -1 requires
                // last_played_date > 0, and any other built-in id only logs and adds no condition.
                if (playlistFilter.isBuiltIn) {
                    if (playlistId == -2) {
                        blacklist = concatenateWhere(
                            selection,
                            "played_count > 0"
                        )
                        selection = blacklist
                    } else if (playlistId == -1) {
                        blacklist = concatenateWhere(
                            selection,
                            "last_played_date > 0"
                        )
                        selection = blacklist
                    } else {
                        Logger2.debug(
                            "SongRepository",
                            "Ignoring search in playlist"
                        )
                    }
                } else {
                    // User playlists restrict the search to the file_ids listed for that playlist
                    // id in playlist_songs.
                    blacklist = concatenateWhere(
                        selection,
                        "file_id IN (SELECT ps.song_id FROM playlist_songs ps WHERE ps.playlist_id = $playlistId)"
                    )
                    selection = blacklist
                }
            }
            // Blacklist mode adds is_blacklisted = 1, then one source_id != clause for each source
            // whose isAvailable is true. With source a available and source b not, only a is
            // excluded.
            if (blacklistOnly) {
                blacklist = concatenateWhere(
                    selection,
                    "is_blacklisted = 1"
                )
                val iterator = SourceUtil.sources.iterator()
                // The loop exits only through the hasNext check, which also copies the accumulated
                // clause into selection.
                while (true) {
                    if (!iterator.hasNext()) {
                        selection = blacklist
                        break
                    }
                    val source = iterator.next()
                    if (source.isAvailable(context)) {
                        blacklist = concatenateWhere(
                            blacklist,
                            "source_id != '" + source.id + "'"
                        )
                    }
                }
                // Only this branch prefixes is_trashed = 0; both repository calls get the same
                // arguments and the same 0,100 string.
                SongRepository.querySongs(
                    concatenateWhere(
                        "is_trashed = 0",
                        selection
                    ), arguments, "0,100", null, null
                )
            } else {
                SongRepository.getTracks(
                    context,
                    selection,
                    arguments,
                    "0,100",
                    null
                )
            }
        }
        // The empty and searched results both go through setValue, which needs the main thread.
        viewModel.songs.setValue(songs)
    }
}
