/*
 * Compares playlists by NameKeyExtractor's key descending; null keys come last.
 */
package music.sort

import app.model.Playlist

internal class DescendingTextComparator(private val key: NameKeyExtractor): Comparator<Playlist> {
	override fun compare(a: Playlist, b: Playlist) = compareValues(key(b), key(a))
}
