package app.repository

import android.content.Context
import android.database.DatabaseUtils
import app.menu.dispatch.queryDatabase
import app.model.Bookmark
import app.model.Song
import app.util.Logger2
import app.util.SettingsStore
import music.sort.BookmarkSort
import music.sort.ValueKeyExtractor
import source.util.SourceUtil

/**
 * Gets all the bookmarks
 * @param bookmarkKey The song to obtain bookmarks from. If this is not included, bookmarks for all songs are returned
 * @param downloadedOnly When no song is given: True if bookmarks of blacklisted, trashed or unavailable songs
 * should be left out, and False if all bookmarks should be returned
 * @param context used to check which sources are available
 * @param orderBy An optional String command which can include a LIMIT parameter to reduce the number of items which
 * get returned o the user
 * @return an [ArrayList] with bookmark objects
 */
class GetBookmarksCoroutine(
    private val bookmarkKey: Song?,
    private val downloadedOnly : Boolean,
    private val context : Context,
    private val orderBy : String?,
) {

    suspend operator fun invoke() : ArrayList<Bookmark> {
        val mResults = ArrayList<Bookmark>()

        /* Prepare the request to the bookmarks database */
        val sortSettings =  BookmarkSort()

        /* Prepare the Selection parameters */
        var selection: String? = null
        var selectionArgs: Array<String>? = null

        /* Add the bookmark parameters */
        bookmarkKey?.let { song ->
            /* User wants to obtain bookmarks to a specific song */
            selection = "bk.file_id = ? AND bk.source_id = ?"

            selectionArgs = arrayOf(song.fileId, song.sourceId)
        }

        // A specific song's bookmarks skip all filters below; downloadedOnly is only read when no
        // song is given.
        if (bookmarkKey == null && downloadedOnly) {
            /* Remove any directories that have been blacklisted */
            selection =
                DatabaseUtils.concatenateWhere(
                    "sg.parent_id NOT IN (SELECT d.file_id FROM my_folders d WHERE d.is_blacklisted = 1 AND d.source_id = sg.source_id)"
                    , null)

            /* Note: Removes any songs that have been blacklisted */
            selection = DatabaseUtils.concatenateWhere("sg.is_blacklisted != 1", selection)

            /* Check whether the user wants downloaded songs only */
            val downloadedOnly =
                SettingsStore.preferences?.getBoolean("is_downloaded_only", false)
                    ?: false

            // This reads the stored preference and shadows the constructor flag, which must
            // already be true to get here.
            if (downloadedOnly) {
                // Unavailable sources are dropped entirely; available sources that can't play
                // offline keep only downloaded songs; offline-capable sources are kept whole.
                for (source in SourceUtil.sources) {

                    /* Leave out unavailable sources; for sources that can't play offline,
                     * keep only downloaded songs */
                    if (!source.isAvailable(context)) {
                        selection = DatabaseUtils.concatenateWhere(selection, "bk.source_id != '${source.id}'")
                    }
                    else if(!source.isOfflineCapable()) {
                        selection = DatabaseUtils.concatenateWhere(selection, "(bk.source_id != '${source.id}' OR sg.is_downloaded = 1)")
                    }
                }
            }
            else {
                for (source in SourceUtil.sources) {

                    /* Leave out unavailable sources */
                    if (!source.isAvailable(context)) {
                        // Prepending or appending makes no difference, since every clause is
                        // ANDed.
                        selection = DatabaseUtils.concatenateWhere("bk.source_id != '${source.id}'", selection)                    }
                }
            }

            /* Remove trashed songs from the query */
            selection = DatabaseUtils.concatenateWhere("sg.is_trashed = 0", selection)
        }

        /* Execute the query transaction */
        var projection =
            arrayOf(
                "bk.id",
                "bk.file_id",
                "bk.source_id",
                "bk.description",
                "bk.position",
                "sg.file_name",
                "sg.title",
                "sg.duration")

        var groupBy: String? = null

        /* Default configurations */
        val table = "song_bookmarks bk INNER JOIN my_songs sg \n            ON bk.file_id = sg.file_id\n            AND bk.source_id = sg.source_id\n        "

        val sortOrder = "position"

        // The fixed "position" order goes in the sort slot; the caller's orderBy, which may hold a
        // LIMIT, goes in the final argument.
        val result = queryDatabase(
            DatabaseRepository.readableDatabase(),
            table,
            projection,
            selection,
            selectionArgs,
            groupBy,
            sortOrder,
            orderBy
        )

        // A null cursor leaves the result empty.
        result?.use { cursor ->
            while(cursor.moveToNext())
                mResults.add(Bookmark.fromCursor(cursor))
        }

        /* Order by the sort setting in its direction, then by a second key */
        val sortKey: (Bookmark) -> Comparable<*>? = ValueKeyExtractor()
        // Position breaks ties in both directions and stays ascending, so bookmarks with equal
        // sort values always follow track order.
        val comparator =
            if (sortSettings.isAscending)
                compareBy(sortKey).thenBy { it.position }
            else
                compareByDescending(sortKey).thenBy { it.position }

        // A comparison that throws, for example on sort values that can't be compared, is logged,
        // and the list is returned, possibly not fully sorted.
        try {
            mResults.sortWith(comparator)
        }
        catch (e : Exception) {
            Logger2.logException(e)
        }
        return mResults
    }
}
