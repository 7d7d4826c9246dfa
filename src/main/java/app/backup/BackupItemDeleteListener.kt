/*
 * Handles the delete button on a backup list row by asking for confirmation in an AlertDialog. The
 * deletion itself is left to FileDeleteListener on the positive button, and Cancel only dismisses
 * the dialog.
 */
package app.backup

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.backup.BackupListAdapter.BackupItemViewHolder
import com.garrilin.R

class BackupItemDeleteListener(
    private val holder: BackupItemViewHolder,
    private val adapter: BackupListAdapter
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The item is looked up at click time, so a recycled holder deletes its current file;
        // NO_POSITION clicks are ignored.
        if (holder.bindingAdapterPosition !=  RecyclerView.NO_POSITION) {
            val file = adapter.items[holder.bindingAdapterPosition]
            val fragment = adapter.fragment
            // requireContext throws if the fragment is no longer attached.
            AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.delete_file)
                .setMessage(R.string.delete_selected_files)
                .setPositiveButton(
                    R.string.delete,
                    FileDeleteListener(
                        fragment,
                        file
                    )
                )
                .setNegativeButton(
                    R.string.cancel,
                    null
                )
                .show()
        }
    }

}
