/*
 * Lists the artist names to process for a MediaRequest.Artist. A request that carries a name
 * yields just that name. Otherwise the names are the grouped artist-column values of my_songs, in
 * that column's order.
 */
package app.repository

import app.config.CursorUtils.getStringOrEmpty
import app.menu.dispatch.queryDatabase
import app.util.SettingsStore
import music.requests.MediaRequest

class ArtistNamesLoader(private val request: MediaRequest.Artist) {
    suspend fun load(): ArrayList<String> {
        val names = ArrayList<String>()

        val name = request.name
        val sourceId = request.sourceId

        if (name != null) {
            names.add(name)
        } else {
            val projection = arrayOf(ArtistColumnHelper.artistColumn)

            // Unless reloadAll is set, artists that already have an artist_info row of the same
            // name are skipped. With reloadAll the selection starts null, so every artist is
            // listed.
            var selection: String? = if (!request.reloadAll) {
                "${ArtistColumnHelper.artistColumn} NOT IN (SELECT name FROM artist_info)"
            } else {
                null
            }

            var selectionArgs: Array<String>? = null

            // A sourceId narrows the query to that source and is the only bound argument.
            if (sourceId != null) {
                selection = DatabaseRepository.andWhere(selection, "source_id = ?")
                selectionArgs = arrayOf(sourceId)
            }

            queryDatabase(DatabaseRepository.readableDatabase(), "my_songs", projection, selection, selectionArgs,
                    groupBy = ArtistColumnHelper.artistColumn, orderBy = ArtistColumnHelper.artistColumn, limit = null)?.use { cursor ->
                    while (cursor.moveToNext()) {

                        // display_artist_type "0", a non-numeric value or missing preferences read
                        // the artist column; any other number, such as "1", reads album_artist.
                        val displayArtistType = SettingsStore.preferences?.getString("display_artist_type", "0")
                        val displayArtistTypeValue = displayArtistType?.toIntOrNull() ?: 0
                        val artistTypeColumn = if (displayArtistTypeValue == 0) "artist" else "album_artist"

                        names.add(cursor.getStringOrEmpty(artistTypeColumn))
                    }
                }
        }

        return names
    }
}
