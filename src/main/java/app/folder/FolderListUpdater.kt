/*
 * Takes a new folder list, hands it to the fragment's folder adapter and redraws every row.
 */
package app.folder

import app.model.Folder

class FolderListUpdater(private val fragment: FolderViewFragment) : (ArrayList<Folder>) -> Unit {
    override fun invoke(folders: ArrayList<Folder>) {
        fragment.folderAdapter.apply {
            tracks = folders
            notifyDataSetChanged()
        }
    }

}
