/*
 * Looks up the song a bookmark points to by its file and source ids, and publishes it when found.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.model.Bookmark
import app.model.Song
import app.repository.SongRepository

internal class GetSongJob(
    private val bookmark: Bookmark,
    private val result: MutableLiveData<Song?>
) {
    suspend fun run() {
        val song = SongRepository.findByFileAndSource(
            bookmark.fileId,
            bookmark.sourceId
        )
        // A missing song leaves the LiveData untouched, so observers get no callback.
        if (song != null) {
            result.value = song
        }
    }
}
