/*
 * Raises played_count by one for the my_songs row with the given file_id and source_id.
 */
package app.repository

internal class IncrementPlayCount(
    private val fileId: String,
    private val sourceId: String
) {
    suspend operator fun invoke(
    ): Boolean {
        DatabaseRepository.writableDatabase().execSQL(
            "UPDATE my_songs SET played_count = played_count + 1 WHERE file_id = ? AND source_id = ?",
            arrayOf<String>(fileId, sourceId)
        )
        // True even if no row matched.
        return true
    }
}
