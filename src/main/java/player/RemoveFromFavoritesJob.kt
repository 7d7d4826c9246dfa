/*
 * Sets the song's favourite value to 0 in the repository and clears its in-memory flag if that
 * succeeds.
 */
package player

import app.menu.dispatch.sendLocalAction
import app.model.Song
import app.repository.SongRepository

suspend fun removeFromFavorites(song: Song, helper: MediaNotificationHelper) {
  val updatedSuccessfully = SongRepository.setFavorite(song.fileId, song.sourceId, 0)
  if (updatedSuccessfully) song.isFavorite = false
  // The refresh broadcast is sent whether or not the update succeeded.
  helper.context.sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")
}
