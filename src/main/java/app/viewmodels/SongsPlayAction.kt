/*
 * Loads the given songs by id and, if any are found, plays them as a queue from the first.
 */
package app.viewmodels

import app.model.Song
import app.repository.SongRepository
import player.MusicPlayer

suspend fun SongsViewModel.songsPlayAction(list: ArrayList<Song>) {
    val songs = SongRepository.loadSongsByIds(list, true)
    if (songs.isNotEmpty()) MusicPlayer.playQueue(songs, 0)
}
