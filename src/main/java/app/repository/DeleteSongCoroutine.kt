/*
 * Removes one song row from my_songs, matched on both file and source id, and reports whether any
 * row was deleted.
 */
package app.repository

import app.model.ArtworkSource

class DeleteSongCoroutine(
    private val song : ArtworkSource
) {

    suspend operator fun invoke() : Boolean {

        val selection = "file_id = ? AND source_id = ?"
        val selectionArgs = arrayOf(song.fileId, song.sourceId)

        val result = DatabaseRepository.writableDatabase().delete("my_songs", selection, selectionArgs)
        return result > 0
    }
}
