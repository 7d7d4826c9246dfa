/*
 * Receives the result of the backup location picker. On success, it starts a local backup into the
 * chosen URI using the options that BackupConfirmListener stored on the fragment. Persistable read
 * and write permission is taken first, so the service can still reach the URI after this result
 * has been handled.
 */
package app.backup

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.garrilin.backup.BackupFragment
import com.garrilin.backup.BackupService

class LocalBackupResultHandler(private val fragment: BackupFragment) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data
            val options = fragment.pendingBackupOptions

            // A cancelled pick, a missing URI or no pending options starts nothing; in the last
            // two cases any stored options are left in place.
            if (uri == null || options == null) {
                return
            }
            fragment.requireActivity().contentResolver.takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val context: Context = fragment.requireActivity()
            BackupService.start(
                context,
                "BACKUP_TYPE_LOCAL",
                destUri = uri,
                options = options
            )
            // Clearing the pending options means each confirmation starts at most one local
            // backup.
            fragment.pendingBackupOptions = null

        }

    }

}
