/*
 * Searches songs for the query and plays any results as a saved queue from the first song.
 */
package player

import android.content.Context
import android.os.Bundle
import app.repository.SongRepository

suspend fun prepareFromSearch(
  context: Context, query: String, extras: Bundle, playWhenReady: Boolean
) {
  val songs = SongRepository.searchSongs(context, query, extras, 25)
  // An empty result leaves playback untouched.
  if (songs.isNotEmpty()) {
    MusicPlayer.prepareAndPlay(saveQueue = true, 0, 0, playWhenReady, songs)
  }
}
