/*
 * Sets the song's favourite value to 1 in the repository and marks it as a favourite in memory if
 * that succeeds.
 */
package player

import app.menu.dispatch.sendLocalAction
import app.model.Song
import app.repository.SongRepository

suspend fun addToFavorites(song: Song, helper: MediaNotificationHelper) {
  val updatedSuccessfully = SongRepository.setFavorite(song.fileId, song.sourceId, 1)
  if (updatedSuccessfully) song.isFavorite = true
  // The refresh broadcast is sent whether or not the update succeeded.
  helper.context.sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")
}
