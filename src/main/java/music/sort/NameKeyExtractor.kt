/*
 * Gives a playlist's sort key from PlaylistSort.sortType: type 11 uses songCount, while 10 and any
 * other value use the lowercased name.
 */
package music.sort

import app.model.Playlist
import java.util.Locale

internal class NameKeyExtractor(private val sort: PlaylistSort): (Playlist) -> Comparable<*>? {
	override fun invoke(playlist: Playlist): Comparable<*>? =
		with(playlist) {
			when (sort.sortType) {
				10 -> name.lowercase(Locale.ROOT)
				11 -> songCount
				else -> name.lowercase(Locale.ROOT)
			}
		}
}
