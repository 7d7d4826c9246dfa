/*
 * Reloads the songs with the given ids, shuffles them in place and plays them from the first.
 */
package app.viewmodels

import app.repository.SongRepository
import player.MusicPlayer
import java.util.Collections

class ShuffleAllShuffleAction(
  val songIds: Collection<Long>
) {
  suspend operator fun invoke() {

    val songs = SongRepository.reloadSongs(songIds)

    Collections.shuffle(songs)
    MusicPlayer.playQueue(songs, 0)
  }
}
