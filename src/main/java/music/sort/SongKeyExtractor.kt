/*
 * Picks a song's sort key from SongSort.sortType; text keys for types 10, 11, 16 and 17 are
 * lowercased with Locale.ROOT, while unknown types fall back to displayTitle as is.
 */
package music.sort

import app.model.Song
import java.util.Locale

internal class SongKeyExtractor(private val sort: SongSort): (Song) -> Comparable<*>? {
	override fun invoke(song: Song): Comparable<*>? =
		with(song) {
			when (sort.sortType) {
				10 -> displayTitle.lowercase(Locale.ROOT)
				11 -> song.fileName.lowercase(Locale.ROOT)
				12 -> trackNumber
				13 -> song.duration
				14 -> song.year
				15 -> song.createdDate
				16 -> albumName.lowercase(Locale.ROOT)
				17 -> artistName.lowercase(Locale.ROOT)
				18 -> song.customOrder
				else -> displayTitle
			}
		}
}
