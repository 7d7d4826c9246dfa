/*
 * Copies each new backup list into the fragment's adapter and redraws every row. The copy keeps
 * the adapter's list separate from the one held by the LiveData.
 */
package app.backup

import androidx.lifecycle.Observer
import com.garrilin.backup.BackupFragment

class BackupListObserver(private val fragment: BackupFragment) : Observer<List<BackupFile>> {
    override fun onChanged(files: List<BackupFile>) {
        fragment.adapter.items = ArrayList(files)
        fragment.adapter.notifyDataSetChanged()
    }

}
