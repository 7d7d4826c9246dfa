package player

/**
 * Update a queue item and run [callback] on the player handler if it changed.
 */
suspend fun reloadQueueSong(fileId: String, sourceId: String, callback: Runnable) {
  val updated = MusicPlayer.queue.updateMatchingItem(fileId, sourceId)
  // Skipped when nothing matched or when the handler is null.
  if (updated) {
    MusicPlayer.handler?.post(callback)
  }
}
