/*
 * Loads folder rows for FolderViewModel and publishes them to its folders LiveData. One branch
 * picks folders that appear as a parent_id in my_songs. The other filters folders by parent_id.
 * Both branches use the same FolderSort order.
 */
package app.viewmodels

import app.menu.dispatch.application
import app.model.Folder
import app.repository.FolderQueries
import music.sort.FolderSort

internal class FolderRequestFoldersCoroutine(
        private val onlyMySongs: Boolean,
        private val viewModel: FolderViewModel,
        private val folder: Folder?
) {
    suspend fun run() {
        val folders = if (onlyMySongs) {
            // The subquery keeps only folders whose file_id is some song's parent_id, and the
            // folder argument is ignored.
            val condition = "file_id IN (SELECT parent_id FROM my_songs)"
            val sortOrder = FolderQueries.sortOrder(FolderSort())

            FolderQueries.queryFolders(application, condition, null, sortOrder)
        } else {
            val context = application
            val condition1 = "(parent_id LIKE ? AND parent_id LIKE ?) OR parent_id = ?"
            val args = arrayOf("0A%", "%Uk9PVA", "")
            val condition2 = "parent_id = ?"
            val args2 = folder?.fileId?.let { arrayOf(it) }
            // Without a folder the fixed pattern arguments are used, otherwise the folder's children
            val selection = folder?.let { condition2 } ?: condition1
            val selectionArgs = folder?.let { args2 } ?: args
            val sortOrder = FolderQueries.sortOrder(FolderSort())
            FolderQueries.queryFolders(context, selection, selectionArgs, sortOrder)
        }
        // LiveData value may only be set on the main thread, which viewModelScope in
        // FolderViewModel supplies.
        viewModel.folders.value = folders

    }

    private val application
        get() = viewModel.application
}
