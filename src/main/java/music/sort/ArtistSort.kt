/*
 * Sort settings for artists: default type 10, stored under ARTIST_SORT keys.
 */
package music.sort

import settings.SortSettings

class ArtistSort: SortSettings() {
	override val defaultSort = 10
	override val sortOrderKey = "ARTIST_SORT_ORDER"
	override val ascendingKey = "ARTIST_SORT_ASCENDING"
}
