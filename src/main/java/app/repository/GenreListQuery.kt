/*
 * Builds a list of genres from the my_songs table, one entry per distinct genre value, with its
 * song count and three flags. Each flag is true only when every song in the genre has it set,
 * since MIN of a 0/1 column is 1 only then. The caller's selection, order and limit pass unchanged
 * into the grouped query.
 */
package app.repository

import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getStringOrNull
import app.menu.dispatch.queryDatabase
import app.model.Genre
import app.util.GenreNames

class GenreListQuery(
    private val selection: String?,
    private val orderBy: String?,
    private val limit: String?
) {
    fun query(): ArrayList<Genre> {
        val result = ArrayList<Genre>()

        val projection = arrayOf(
            "file_id",
            "genre",
            "count(genre) as numsongs",
            "CASE \nWHEN MIN(is_downloaded) = 1 THEN 1\nELSE 0\nEND AS genreIsDownloaded",
            "CASE \nWHEN MIN(is_favorite) = 1 THEN 1\nELSE 0\nEND AS genreIsFavorite",
            "CASE \nWHEN MIN(is_blacklisted) = 1 THEN 1\nELSE 0\nEND AS genreIsBlacklisted"
        )

        val cursor = queryDatabase(
            DatabaseRepository.readableDatabase(),
            "my_songs",
            projection,
            selection,
            null,
            "genre",
            orderBy,
            limit
        )
        cursor?.use {
            val list = ArrayList<Genre>()
            while (it.moveToNext()) {
                // A null genre becomes the empty id, and the shown name falls back to that id when
                // no name is known.
                val id = it.getStringOrNull("genre") ?: ""
                val name = GenreNames.getGenreName(id) ?: id
                val numSongs = it.getIntOrDefault("numsongs")
                val isDownloaded = it.getIntOrDefault("genreIsDownloaded") == 1
                val isFavorite = it.getIntOrDefault("genreIsFavorite") == 1
                val isBlacklisted = it.getIntOrDefault("genreIsBlacklisted") == 1
                list.add(Genre(id, name, numSongs, isDownloaded, isFavorite, isBlacklisted))
            }
            result.addAll(list)
        }

        // Stays empty when the cursor is null.
        return result
    }
}
