/*
 * Builds a new song list in the timeline's shuffled window order and requires exactly one song for
 * each window.
 */
package player

import app.model.Song
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Timeline

/**
 * Re-arrange the queue to match the shuffled window order of [timeline].
 */
suspend fun createShuffledQueue(
  timeline: Timeline, songs: ArrayList<Song>
): ArrayList<Song> {

  val queue = ArrayList<Song>()
  var i = timeline.getFirstWindowIndex(true)
  while (i != C.INDEX_UNSET) {
    // A window index with no matching song is skipped, so the size check below then throws.
    songs.getOrNull(i)?.let(queue::add)
    i = timeline.getNextWindowIndex(i, 0, true)
  }

  check(queue.size == timeline.windowCount) {
    "song count = ${queue.size}, window count = ${timeline.windowCount}"
  }

  return queue
}
