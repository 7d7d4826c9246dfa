/*
 * Orders songs by rank looked up by id; unmapped songs compare as null, first.
 */
package music.sort

import app.model.Song

internal class RankComparator(private val rankMap: Map<Long, Int?>): Comparator<Song> {
	override fun compare(a: Song, b: Song) = compareValues(rankMap[a.id], rankMap[b.id])
}
