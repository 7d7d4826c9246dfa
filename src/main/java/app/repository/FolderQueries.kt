package app.repository

import android.app.Application
import android.content.Context
import android.database.DatabaseUtils
import app.util.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.sort.FolderSort
import source.util.SourceUtil

class FolderQueries : DatabaseRepository() {
	companion object {
		suspend fun fetchBlacklisted(context: Context) =
			run {
				val sortOrder = sortOrder(FolderSort())
				var whereClause = "is_blacklisted = 1"

				// Folders from every currently unavailable source are left out of the result.
				SourceUtil.sources.forEach {
					if (!it.isAvailable(context))
						whereClause =
							DatabaseUtils.concatenateWhere("source_id != '${it.id}'", whereClause)
				}

				// Only the query itself runs on the IO dispatcher
				withContext(Dispatchers.IO) {
					FoldersInternalQuery(whereClause, null, sortOrder)()
				}
			}

		suspend fun queryFolders(
			app: Application,
			baseSelection: String,
			selectionArgs: Array<String>?,
			sortOrderString: String
		) = run {
			val pref = SettingsStore.preferences
			var selection =
				DatabaseUtils.concatenateWhere("is_blacklisted != 1", baseSelection)

			// In downloaded-only mode, unavailable sources are left out entirely. Available
			// sources that cannot work offline keep only folders that are parents of downloaded
			// songs.
			if (pref?.getBoolean("is_downloaded_only", false) == true) {
				SourceUtil.sources.forEach {
					if (!it.isAvailable(app)) {
						selection = DatabaseUtils.concatenateWhere(selection, "source_id != '${it.id}'")
					} else {
						if (!it.isOfflineCapable()) {
							selection = DatabaseUtils.concatenateWhere(
								selection,
								"(source_id != '${it.id}' OR file_id IN (SELECT parent_id FROM my_songs WHERE is_downloaded = 1))"
							)
						}
					}
				}
			} else {
				// Outside downloaded-only mode, only unavailable sources are left out.
				SourceUtil.sources.forEach {
					if (!it.isAvailable(app)) {
						selection =
							DatabaseUtils.concatenateWhere("source_id != '${it.id}'", selection)
					}
				}
			}

			// Trashed folders are always excluded, whatever the mode.
			selection = DatabaseUtils.concatenateWhere(
				"is_trashed = 0",
				selection
			)

			withContext(Dispatchers.IO) {
				FoldersInternalQuery(selection, selectionArgs, sortOrderString)()
			}
		}

		/**
		 * Sort values 11 and 12 sort by owner name and owner email. Any other value sorts by name,
		 * case-insensitively. For example, a descending 12 gives "file_owner_email COLLATE NOCASE
		 * DESC".
		 */
		fun sortOrder(folderSort: FolderSort): String {
			val sortOrder =
				when (folderSort.sortType) {
					11 -> "file_owner_display_name COLLATE NOCASE"
					12 -> "file_owner_email COLLATE NOCASE"
					else -> "name COLLATE NOCASE"
				}

			return if (folderSort.isDescending)
				"$sortOrder DESC"
			else
				sortOrder
		}
	}
}
