/*
 * Sort settings for albums, defaulting to type 10.
 */
package music.sort

import settings.SortSettings
import app.model.Album
import app.util.Logger2

class AlbumSort: SortSettings() {
	override val defaultSort = 10
	override val sortOrderKey = "ALBUMS_SORT_ORDER"
	override val ascendingKey = "ALBUMS_SORT_ASCENDING"
	
	fun sortAlbums(albums: ArrayList<Album>): ArrayList<Album> {
		val key = AlbumKeyExtractor(this)
		val comp = if(isAscending)
				compareBy(key)
			else
				compareByDescending(key)
		// sortWith sorts the passed list in place and the same list is returned; an exception from
		// the comparator is logged, not rethrown.
		try {
			albums.sortWith(comp)
		} catch (e: Exception) {
			Logger2.logException(e)
		}
		return albums
	}
}
