package app.repository

import app.model.Song

/**
 * Returns a single song.
 *
 * @param id the id of the song.
 * @return `Song` The Song.
 */
suspend fun SongRepository.getSong(id: String): Song? {
    // The first song with this file_id, or null when none exists.
    return querySongs("file_id =?", arrayOf(id), null, null, null).getOrNull(0)
}
