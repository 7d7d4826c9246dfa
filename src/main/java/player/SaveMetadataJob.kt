/*
 * Caches a song's metadata on the IO dispatcher together with the player's current duration, and
 * broadcasts the update only if caching succeeded.
 */
package player

import android.content.Context
import app.menu.dispatch.sendUpdateMetadata
import app.model.Song
import com.google.android.exoplayer2.C
import com.garrilin.source.sync.saveMetadata as cacheMetadata
import com.google.android.exoplayer2.MediaMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Update metadata for a [song].
 */
suspend fun saveMetadata(
  song: Song,
  data: MediaMetadata,
  context: Context
) {
  val id = song.fileId
  val sourceId = song.sourceId
  // With no player the duration is C.TIME_UNSET, the same value the player returns while its
  // duration is unknown.
  val duration = MusicPlayer.exoPlayer?.duration ?: C.TIME_UNSET

  val result = withContext(Dispatchers.IO) {
    cacheMetadata(data, id, sourceId, duration)
  }
  // Notify listeners about the updated song.
  if (result) {
    context.sendUpdateMetadata(song)
  }
}
