package app.repository

import android.content.Context
import android.provider.MediaStore
import app.model.Song

/**
 * Returns the song file stored at the given path.
 *
 * @param c    [Context]
 * @param path Path of the song file
 * @return The [Song]
 */
suspend fun SongRepository.getSongFile(c: Context, path: String): Song? {
    // Exact path match through queryGetSongsFiles; the first result, or null when none exists.
    return queryGetSongsFiles(c, MediaStore.Audio.AudioColumns.DATA + " =?", arrayOf(path), null, null).getOrNull(0)
}
