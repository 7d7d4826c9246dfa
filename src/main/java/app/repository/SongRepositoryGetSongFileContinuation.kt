package app.repository

import android.content.Context
import android.provider.MediaStore
import app.model.SongFile

/**
 * Returns the song file stored at the given path.
 *
 * @param c    [Context]
 * @param path Path of the song file
 * @return The [SongFile]
 */
suspend fun SongRepository.getSongFile(c: Context, path: String): SongFile? {
    // Exact path match through SongFilesLoader; the first result, or null when none exists.
    return SongFilesLoader(MediaStore.Audio.AudioColumns.DATA + " =?", arrayOf(path)).load().getOrNull(0)
}
