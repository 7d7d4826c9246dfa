/*
 * Uses a bookmark's position as its sort key, whatever sort type is set.
 */
package music.sort

import app.model.Bookmark

internal class ValueKeyExtractor: (Bookmark) -> Comparable<*>? {
	override fun invoke(bookmark: Bookmark) = bookmark.position
}
