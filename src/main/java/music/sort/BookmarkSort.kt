/*
 * Sort settings for bookmarks: default type 1, under BOOKMARK_SORT keys.
 */
package music.sort

import settings.SortSettings

class BookmarkSort: SortSettings() {
	override val defaultSort = 1
	override val sortOrderKey = "BOOKMARK_SORT_ORDER"
	override val ascendingKey = "BOOKMARK_SORT_ASCENDING"
}
