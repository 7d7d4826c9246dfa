/*
 * Reads rows from my_folders with the caller's filter and order and maps each to a Folder through
 * Folder.from. The excludeColumns array is the projection actually selected, so the cursor holds
 * only those eight columns.
 */
package app.repository

import app.menu.dispatch.queryDatabase
import app.model.Folder

internal class FoldersInternalQuery(
    private val selection: String?,
    private val selectionArgs: Array<String>?,
    private val orderBy: String?
) {
    suspend operator fun invoke(
    ): ArrayList<Folder> {

        val list = ArrayList<Folder>()
        val excludeColumns = arrayOf(
            "id",
            "file_id",
            "source_id",
            "name",
            "parent_id",
            "file_owner_display_name",
            "file_owner_email",
            "is_blacklisted",
        )

        // No grouping is passed, so each row becomes one Folder, in orderBy order.
        queryDatabase(
            DatabaseRepository.readableDatabase(),
            "my_folders",
            excludeColumns,
            selection,
            selectionArgs,
            null,
            orderBy,
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                list.add(Folder.from(cursor))
            }
        }
        // An empty list comes back when nothing matches or queryDatabase returns null.
        return list
    }

}
