/*
 * Sort settings for genres: default type 10, under GENRE_SORT keys.
 */
package music.sort

import settings.SortSettings

class GenreSort: SortSettings() {
	override val defaultSort = 10
	override val sortOrderKey = "GENRE_SORT_ORDER"
	override val ascendingKey = "GENRE_SORT_ASCENDING"
}
