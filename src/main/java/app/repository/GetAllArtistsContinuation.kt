/*
 * Collects the artists that are visible in the library. A default ArtistSort supplies the ORDER
 * BY, and the WHERE clause applies the same visibility rules as album loading: blacklisted rows
 * and folders, unavailable sources, the downloaded-only setting and trash. Both strings go,
 * together with the caller's filter string, to ArtistsLoader, which runs on the IO dispatcher.
 */
package app.repository

import android.app.Application
import android.database.DatabaseUtils
import android.provider.MediaStore
import app.model.Artist
import app.util.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.sort.ArtistSort
import source.util.SourceUtil

suspend fun getAllArtists(application: Application, filterStr: String?): ArrayList<Artist> {
    val release = ArtistSort()
    val sortSettings = release.sortType

    var sort: String?

    sort = when (sortSettings) {
        // Type 11 sorts by album count, 12 by song count, and any other value by the artist column
        // case-insensitively; DESC is appended afterwards when isDescending is set.
        11 -> "numalbums"
        12 -> "numsongs"
        else -> ArtistColumnHelper.artistColumn + " COLLATE NOCASE"
    }

    if (release.isDescending)
        sort += " DESC"

    var where: String? = "is_blacklisted != 1"

    where = DatabaseUtils.concatenateWhere(where, "parent_id NOT IN (SELECT d.file_id FROM my_folders d WHERE d.is_blacklisted = 1 AND d.source_id = my_songs.source_id)")

    // A missing preferences object counts as false, so only unavailable sources are then excluded.
    val downloadedOnly = SettingsStore.preferences?.getBoolean("is_downloaded_only", false) ?: false

    // Restrict sources according to the downloaded-only setting
    if (downloadedOnly) {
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
        for (source in SourceUtil.sources) {
            if (!source.isAvailable(application)) {
                where = DatabaseUtils.concatenateWhere("source_id != '${source.id}'", where)
            }
        }
    }

    // Ignore trashed items
    where = DatabaseUtils.concatenateWhere("${MediaStore.Files.FileColumns.IS_TRASHED} = 0", where)
    where = DatabaseUtils.concatenateWhere(where, null)

    // The filter string goes to ArtistsLoader separately rather than being merged into this WHERE
    // clause.
    val artists = withContext(Dispatchers.IO) { ArtistsLoader(where, sort, filterStr).load() }

    return artists
}
