/*
 * Turns songs into their media items in the same order, logging the count first.
 */
package player

import app.model.Song
import app.util.Logger2
import com.google.android.exoplayer2.MediaItem

/**
 * Retrieve song data as [MediaItem] from given [songs].
 */
suspend fun prepareSongs(songs: List<Song>): ArrayList<MediaItem> {
  Logger2.debug("MusicPlayer", "Preparing songs, size = ${songs.size}")
  val mediaItems = ArrayList<MediaItem>()
  for (song in songs) {
    val mediaItem = song.mediaItem
    mediaItems.add(mediaItem)
  }
  // An empty input gives an empty list.
  return mediaItems
}
