package app.repository

import android.content.ContentValues
import app.model.Song

/**
 * Set if a songs is blacklisted
 */
internal class SetBlacklistAllLambda(
    private val songs: ArrayList<Song>,
    private val blacklisted: Boolean,
) {
    suspend operator fun invoke(): Boolean {
        val values = ContentValues().apply {
            put("is_blacklisted", if (blacklisted) 1 else 0)
        }

        // Build the "IN" clause with actual values
        val inClause = DatabaseRepository.buildInClause(songs.map { it.id })

        // Create the WHERE clause
        val where = "id IN $inClause"

        // The whole set updates in one statement; values are inlined in the IN clause, so no where
        // arguments are passed.
        val rowsAffected = DatabaseRepository.writableDatabase().update(
            "my_songs",
            values,
            where,
            null
        )

        // True if at least one listed song changed, even when others did not match.
        return rowsAffected > 0
    }
}
