/*
 * Sort settings for folders: default type 10, under FOLDERS_SORT keys.
 */
package music.sort

import settings.SortSettings

class FolderSort: SortSettings() {
	override val defaultSort = 10
	override val sortOrderKey = "FOLDERS_SORT_ORDER"
	override val ascendingKey = "FOLDERS_SORT_ASCENDING"
}
