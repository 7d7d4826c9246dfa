package player

/**
 * Update a queue item and run [callback] on the player handler if it changed.
 */
suspend fun reloadQueueSong(mediaId: String, title: String, callback: Runnable) {
  val updatedSong = MusicPlayer.queue.updateMatchingItem(mediaId, title)
  // Skipped when nothing matched or when the handler is null.
  if (updatedSong) {
    MusicPlayer.handler?.post(callback)
  }
}
