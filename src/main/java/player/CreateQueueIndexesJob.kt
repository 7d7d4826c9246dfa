package player

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Timeline

/**
 * Fill the queue's index maps from the shuffled window order of [timeline].
 */
suspend fun createQueueIndexes(timeline: Timeline, queue: MusicQueue) {
  // shuffleIndices maps shuffled position to window index and originalIndices is its inverse:
  // order 2,0,1 gives [2,0,1] and [1,2,0].
  queue.shuffleIndices = IntArray(timeline.windowCount)
  queue.originalIndices = IntArray(timeline.windowCount)
  var i = 0
  var index = timeline.getFirstWindowIndex(true)
  while (index != C.INDEX_UNSET) {
    queue.shuffleIndices[i] = index
    queue.originalIndices[index] = i
    // Repeat mode 0 (off) ends the walk after the last window instead of wrapping.
    index = timeline.getNextWindowIndex(index, 0, true)
    i++
  }
}
