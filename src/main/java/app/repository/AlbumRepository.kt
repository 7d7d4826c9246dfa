/*
 * Builds and runs a grouped SQLite query over the my_songs table to produce Album objects, and
 * turns an AlbumSort into an ORDER BY string. getAlbumsInternal first assembles a visibility WHERE
 * clause from fixed exclusions, the downloaded-only preference and each source's availability,
 * then adds the caller's condition, switches to the IO dispatcher and maps each grouped row to an
 * Album. buildSortClause produces the string that callers pass as the order argument of
 * getAlbumsInternal.
 */
package app.repository

import android.app.Application
import android.database.DatabaseUtils
import android.provider.MediaStore
import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getStringOrEmpty
import app.menu.dispatch.queryDatabase
import app.model.Album
import app.util.AppUtil
import app.util.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.sort.AlbumSort
import source.util.SourceUtil

/**
 * Contains SQLite helper functions.
 */
object AlbumRepository : DatabaseRepository() {

    /**
     * Returns a `ArrayList<Album>` of the user's albums.
     *
     * @return `ArrayList<Album>`
     */
    suspend fun getAlbumsInternal(
        application: Application,
        wc: String?,
        args: Array<String>?,
        order: String?,
        limit: String?
    ): ArrayList<Album> {

        // A NULL is_blacklisted also fails this test under SQL three-valued logic, so such rows
        // are dropped along with those set to 1.
        var where: String? = "is_blacklisted != 1"

        where = DatabaseUtils.concatenateWhere(where, "parent_id NOT IN (SELECT d.file_id FROM my_folders d WHERE d.is_blacklisted = 1 AND d.source_id = my_songs.source_id)")

        // A missing preferences object counts as false.
        val downloadedOnly = SettingsStore.preferences?.getBoolean("is_downloaded_only", false) ?: false

        // Restrict sources according to the downloaded-only setting
        if (downloadedOnly) {
            // With downloaded-only on, an unavailable source is excluded outright, an available
            // source that is not offline capable keeps only rows with is_downloaded = 1, and an
            // available offline-capable source passes unfiltered.
            for (source in SourceUtil.sources) {
                if (!source.isAvailable(application)) {
                    where = DatabaseUtils.concatenateWhere(where, "source_id != '${source.id}'")
                }
                else if (!source.isOfflineCapable()) {
                    where = DatabaseUtils.concatenateWhere(where, "(source_id != '${source.id}' OR is_downloaded = 1)")
                }
            }
        }
        else {
            // Without downloaded-only, only unavailable sources are excluded; prepending instead
            // of appending makes no difference because the parts are joined with AND.
            for (source in SourceUtil.sources) {
                if (!source.isAvailable(application)) {
                    where = DatabaseUtils.concatenateWhere("source_id != '${source.id}'", where)
                }
            }
        }

        // Ignore trashed items
        where = DatabaseUtils.concatenateWhere(DatabaseUtils.concatenateWhere("is_trashed = 0", where), wc)

        // Only the query and row mapping run on Dispatchers.IO; the WHERE clause is built on the
        // caller's dispatcher.
        val query = withContext(Dispatchers.IO) {
            val albums = ArrayList<Album>()

            // Each MIN-based CASE column is 1 only when every song in the group has the flag set,
            // so an album whose songs have is_downloaded 1, 1 and 0 gets albumIsDownloaded 0.
            // numsongs counts non-null album values per group. Bare columns such as file_id and
            // year take their values from one row of the group.
            val projection = arrayOf(
                "file_id",
                "source_id",
                "artist",
                "album",
                "album_artist",
                "year",
                "count(album) as " + "numsongs",
                "CASE \nWHEN MIN(" + "is_downloaded" + ") = 1 THEN 1\n" +
                        "ELSE 0\n" +
                        "END AS " + "albumIsDownloaded",
                "CASE \nWHEN MIN(" + "is_favorite" + ") = 1 THEN 1\n" +
                        "ELSE 0\n" +
                        "END AS " + "albumIsFavorite",
                "CASE \nWHEN MIN(" + "is_blacklisted" + ") = 1 THEN 1\n" +
                        "ELSE 0\n" +
                        "END AS " + "albumIsBlacklisted"
            )

            // Group by album only when the display artist type is 0
            val displayArtistType =
                SettingsStore.preferences?.getString("display_artist_type", "0") ?: "0"
            // Type 0, or a value that does not parse as an integer, groups by album name alone, so
            // same-named albums by different artists merge into one row; any other type also
            // splits by album_artist.
            val groupBy = (if ((displayArtistType.toIntOrNull() ?: 0) == 0) MediaStore.Audio.AudioColumns.ALBUM
            else MediaStore.Audio.AudioColumns.ALBUM + ", " + MediaStore.Audio.AudioColumns.ALBUM_ARTIST)

            val database = readableDatabase()

            val cursor =
                queryDatabase(database, "my_songs", projection, where, args, groupBy, order, limit)
            // A null cursor skips mapping and yields an empty list.
            cursor?.use { c ->
                while (c.moveToNext()) {

                    val fileId = c.getStringOrEmpty("file_id")
                    val sourceId = c.getStringOrEmpty("source_id")

                    val albumName = c.getStringOrEmpty("album")
                    val artistName = c.getStringOrEmpty("artist")
                    val albumArtistName = c.getStringOrEmpty("album_artist")
                    val year = c.getStringOrEmpty("year")
                    val songCount = c.getIntOrDefault("numsongs")
                    val isDownloaded = (c.getIntOrDefault("albumIsDownloaded") == 1)

                    val isFavorite = (c.getIntOrDefault("albumIsFavorite") == 1)
                    val isBlacklisted = (c.getIntOrDefault("albumIsBlacklisted") == 1)

                    // Artwork comes from the file_id and source_id of whichever row SQLite chose
                    // for the group.
                    val artworkUri = AppUtil.getAlbumArtUri(fileId, sourceId)

                    albums.add(
                        Album(
                            albumName,
                            albumName,
                            artistName,
                            albumArtistName,
                            year,
                            songCount,
                            artworkUri,
                            isDownloaded,
                            isFavorite,
                            isBlacklisted
                        )
                    )
                }
            }
            albums
        }

        return query
    }

    /**
     * Type 11 sorts by artist, 12 by song count, 13 by numeric year, 14 by album artist, and any
     * other value by album name; the text columns compare case-insensitively. For example, type 12
     * with isDescending set gives "numsongs DESC".
     */
    fun buildSortClause(sortSettings: AlbumSort): String? {
        var baseSort: String = MediaStore.Audio.AudioColumns.ALBUM + " COLLATE NOCASE"

        baseSort = when (sortSettings.sortType) {
            11 -> MediaStore.Audio.AudioColumns.ARTIST + " COLLATE NOCASE"
            12 -> "numsongs"
            14 -> MediaStore.Audio.AudioColumns.ALBUM_ARTIST + " COLLATE NOCASE"
            // Blank or whitespace-only years become 0, so in ascending order they come before
            // every real year instead of being compared as text.
            13 -> "CASE \n" +
                    "WHEN TRIM(${MediaStore.Audio.AudioColumns.YEAR}) = '' THEN 0 \n" +
                    "ELSE CAST(${MediaStore.Audio.AudioColumns.YEAR} AS INTEGER) \n" +
                    "END"
            else -> baseSort
        }

        if (sortSettings.isDescending)
            baseSort += " DESC"

        return baseSort
    }
}
