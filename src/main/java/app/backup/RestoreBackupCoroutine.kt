/*
 * Restores a backup inside the service in the same order as backup creation. It takes the wake
 * lock, shows the progress notification and calls restoreBackup. It then posts a timestamped
 * success or failure notification, sends a song-list refresh broadcast and calls finishTask.
 */
package app.backup

import android.net.Uri
import app.menu.dispatch.acquireWakeLock
import app.menu.dispatch.formatDate
import app.menu.dispatch.sendRefreshSongList
import com.garrilin.R
import com.garrilin.backup.BackupService

suspend fun BackupService.restoreBackupCoroutine(
  backupType: String,
  uri: Uri?,
  driveFileId: String?
) {
  wakeLock.acquireWakeLock()
  with(notificationHelper) {
    showProgress(getString(R.string.restore_progress_notification_title))
  }
  val result = restoreBackup(applicationContext, backupType, uri, backupManager, driveFileId)

  if (result) {
    notificationHelper.showNotification(
      R.drawable.ic_stat_done_all,
      getString(R.string.restore_complete),
      formatDate(System.currentTimeMillis(), "MMM dd, yyyy hh:mm a")
    )
  } else {
    notificationHelper.showNotification(
      R.drawable.ic_stat_error,
      getString(R.string.restore_failed),
      formatDate(System.currentTimeMillis(), "MMM dd, yyyy hh:mm a")
    )
  }
  // The refresh is sent after both outcomes, ahead of finishTask.
  sendRefreshSongList()
  finishTask()
}
