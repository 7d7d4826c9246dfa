/*
 * Loads the given songs through SongRepository and appends them to the player queue, skipping the
 * call when nothing loads.
 */
package app.viewmodels

import app.model.Song
import app.repository.SongRepository
import player.MusicPlayer

class AddToQueueCoroutine(
    private val list: ArrayList<Song>
) {
    suspend operator fun invoke() {
        val songs = SongRepository.loadSongsByIds(list, true)
        if (songs.isNotEmpty()) {
            MusicPlayer.addSongsToQueue(null, songs)
        }
    }
}
