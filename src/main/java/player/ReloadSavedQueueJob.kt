/*
 * Restores the saved queue and resumes it at the stored window index and position.
 */
package player

import android.content.Context
import app.repository.QueueRepository
import app.util.Logger2
import app.util.SettingsStore

/**
 * Load the saved queue and prepare it at the last played song.
 */
suspend fun reloadSavedQueue(context: Context, playWhenReady: Boolean) {
  // The player is marked prepared first, even when the saved queue turns out to be empty.
  MusicPlayer.isPrepared = true

  val queue = QueueRepository.loadQueue(context)
  if (queue.isEmpty()) {
    Logger2.debug("MusicPlayer", "Queue is empty")
  } else {
    val prefs = SettingsStore.preferences
    // Without stored preferences, playback starts at the first window at position 0.
    val windowIndex: Int = prefs?.getInt("last_played_song_window_index", 0) ?: 0
    val lastPosition = prefs?.getLong("last_played_song_position", 0L) ?: 0L

    MusicPlayer.prepareAndPlay(false, windowIndex, lastPosition, playWhenReady, queue)
  }
}
