/*
 * Handles the confirm button of the backup delete dialog. An observer is attached to a fresh
 * result holder before the delete coroutine starts, so a true result reloads the list and a false
 * one shows a failure toast.
 */
package app.backup

import android.content.DialogInterface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.menu.dispatch.showToastRes
import com.garrilin.R
import com.garrilin.backup.BackupFragment
import kotlinx.coroutines.launch

/**
 * Confirms the delete dialog: deletes the backup and reloads the list once it is gone.
 */
class FileDeleteListener(
    private val fragment: BackupFragment,
    private val file: BackupFile
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val result = MutableLiveData<Boolean>()
        // Observing with the view lifecycle owner drops the observer when the fragment's view is
        // destroyed, so a late result touches no destroyed view.
        result.observe(fragment.viewLifecycleOwner) { deleted ->
            if (deleted) {
                fragment.loadBackups()
            } else {
                fragment.context?.showToastRes(R.string.backup_delete_failed)
            }
        }
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            fragment.viewModel.deleteFileCoroutine(file, result)
        }
    }
}
