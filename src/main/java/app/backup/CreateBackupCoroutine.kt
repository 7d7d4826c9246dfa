/*
 * Runs one backup inside the service. It holds the wake lock and shows the progress notification,
 * then runs BackupCreateJob. It then posts a success or failure notification stamped with the
 * current time on a 12-hour clock with AM/PM. Finally it broadcasts a refresh of the backup list
 * and finishes the task.
 */
package app.backup

import android.net.Uri
import app.menu.dispatch.acquireWakeLock
import app.menu.dispatch.formatDate
import app.menu.dispatch.sendLocalAction
import com.garrilin.R
import com.garrilin.backup.BackupService

internal suspend fun BackupService.createBackupCoroutine(
    backupType: String,
    uri: Uri?,
    options: BackupOptions
) {
    wakeLock.acquireWakeLock()
    val title = getString(R.string.backup_notification_title)
    with(notificationHelper) {
        showProgress(title)
    }
    val result = BackupCreateJob(applicationContext, options, backupManager, backupType, uri).create()
    if (result) {
        val text = getString(R.string.backup_complete)
        notificationHelper.showNotification(
            R.drawable.ic_stat_done_all, text, formatDate(System.currentTimeMillis(), "MMM dd, yyyy hh:mm a"))
    } else {
        val text = getString(R.string.backup_failed)
        notificationHelper.showNotification(
            R.drawable.ic_stat_error, text, formatDate(System.currentTimeMillis(), "MMM dd, yyyy hh:mm a"))
    }
    // The broadcast goes out on success and failure alike, before the task is finished.
    sendLocalAction("com.garrilin.broadcast.refresh_backup_list")
    finishTask()
}
