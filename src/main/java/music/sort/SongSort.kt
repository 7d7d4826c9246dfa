package music.sort

import settings.SortSettings
import app.model.Song
import app.util.Logger2

class SongSort(
	override val sortOrderKey:String,
	override val defaultSort: Int,
	override val ascendingKey: String,
	val reversed:Boolean
): SortSettings() {
	// bit 4 of the last argument selects 10 instead of 12 as the default sort type; leaving it
	// out counts as 12, so the sort type defaults to 10
	constructor(
		sortOrderKey:String,
		ascendingKey: String,
		defaultSort:Int = 12
	): this (sortOrderKey, if(defaultSort and 4 != 0) 10 else 12, ascendingKey, false)
	
	/**
	 * Sorts in place and returns the same list. A comparator exception is logged, not thrown.
	 */
	fun sortSongs(songs: ArrayList<Song>): ArrayList<Song> {
		val key = SongKeyExtractor(this)
		val comp = if(isAscending)
				compareBy(key)
			else
				compareByDescending(key)
		try {
			songs.sortWith(comp)
		} catch (e: Exception) {
			Logger2.logException(e)
		}
		return songs
	}
}
