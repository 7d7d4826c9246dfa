/*
 * Sort settings for playlists: default type 10, under PLAYLIST_SORT keys.
 */
package music.sort

import settings.SortSettings

class PlaylistSort: SortSettings() {
	override val defaultSort = 10
	override val sortOrderKey = "PLAYLIST_SORT_ORDER"
	override val ascendingKey = "PLAYLIST_SORT_ASCENDING"
}
