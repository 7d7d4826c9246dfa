/*
 * Compares playlists by NameKeyExtractor's key ascending; null keys come first.
 */
package music.sort

import app.model.Playlist

internal class AscendingTextComparator(private val key: NameKeyExtractor): Comparator<Playlist> {
	override fun compare(a: Playlist, b: Playlist) = compareValues(key(a), key(b))
}
