/*
 * Maps an Album to the key chosen by AlbumSort.sortType; text keys are lowercased with Locale.ROOT
 * so case doesn't affect order, and unknown types fall back to the album name.
 */
package music.sort

import app.model.Album
import java.util.Locale

internal class AlbumKeyExtractor(private val sort: AlbumSort): (Album) -> Comparable<*>? {
	override fun invoke(album: Album): Comparable<*>? =
		with(album) {
			when (sort.sortType) {
				10 -> albumName.lowercase(Locale.ROOT)
				11 -> albumArtist.lowercase(Locale.ROOT)
				12 -> songCount
				13 -> year
				14 -> displayArtist.lowercase(Locale.ROOT)
				else -> albumName.lowercase(Locale.ROOT)
			}
		}
}
