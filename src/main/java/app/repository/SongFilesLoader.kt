/*
 * Fetches every column of the my_songs rows that match the optional selection and arguments, and
 * maps each row to a SongFile. A null selection returns all rows.
 */
package app.repository

import app.model.SongFile

class SongFilesLoader(
    private val selection: String?,
    private val selectionArgs: Array<String>?
) {
    suspend fun load(): ArrayList<SongFile> {
        val cursor = DatabaseRepository.readableDatabase()
            .query("my_songs", null, selection, selectionArgs, null, null, null, null)
        val files = ArrayList<SongFile>()
        cursor?.use {
            while (it.moveToNext()) {
                files.add(SongFile.CursorMapper.fromCursor(it))
            }
        }
        return files
    }
}
