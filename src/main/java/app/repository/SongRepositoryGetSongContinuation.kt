package app.repository

import android.content.Context
import android.provider.MediaStore
import app.model.Song

/**
 * Returns the song stored at the given path.
 *
 * @param c    [Context]
 * @param path Path of the song file
 * @return The [Song]
 */
suspend fun SongRepository.getSong(c: Context, path: String): Song? {
    // Matches the exact stored path; returns the first match, or null when none exists.
    return getTracks(c, MediaStore.Audio.AudioColumns.DATA + " =?", arrayOf(path), null, null).getOrNull(0)
}
