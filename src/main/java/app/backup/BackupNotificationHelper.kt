/*
 * Builds and posts the notifications for backup work in the backup service. The progress builder
 * is set up once, at construction, and afterwards only its title changes. showProgress reposts it
 * under the fixed id 6, so each call replaces the one before. showNotification gives every result
 * notification a fresh id from a shared counter, so results stack instead of replacing each other.
 */
package app.backup

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import app.config.CoroutineRunner
import app.menu.dispatch.isNotificationDisabled
import com.garrilin.R
import com.garrilin.backup.BackupService
import com.garrilin.ui.screens.main.MainActivity
import com.garrilin.ui.screens.settings.SettingsActivity

internal class BackupNotificationHelper(
  private val context: Context,
  private val service: BackupService
) {

  private val notificationManager =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  /**
   * Stays false until a caller sets it, so by default showProgress posts nothing.
   */
  var notificationsEnabled = false

  val builder: NotificationCompat.Builder =
    NotificationCompat.Builder(context, "com.garrilin.BackupService").apply {
      val resumeIntent = Intent(context, BackupService::class.java).apply {
        action = "com.garrilin.backup.BackupService.cancel"
      }
      // Tapping the cancel action starts the backup service with the cancel action string.
      // FLAG_CANCEL_CURRENT first drops any earlier matching PendingIntent.
      val resumePendingIntent = PendingIntent.getService(
        context, 0, resumeIntent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
      )

      val settingsIntent = Intent(context, SettingsActivity::class.java)

      val settingsPendingIntent = PendingIntent.getActivity(
        context,
        0,
        settingsIntent,
        PendingIntent.FLAG_IMMUTABLE
      )

      setContentTitle(context.getString(R.string.export_progress_notification_title))
      setContentText(context.getString(R.string.export_progress_notification_title))
      setSmallIcon(R.drawable.ic_stat_file_download)
      // This is an indeterminate bar: max 100, progress 0, with the indeterminate flag set.
      setProgress(100, 0, true)
      setOngoing(true)
      addAction(
        android.R.drawable.ic_delete,
        context.getString(R.string.action_cancel),
        resumePendingIntent
      )
      setContentIntent(settingsPendingIntent)
    }

  // Updates the ongoing progress notification only while it is being shown
  fun showProgress(title: String?) {
    if (notificationsEnabled) {
      builder.setContentTitle(title)
      notificationManager.notify(6, builder.build())
    }
  }

  fun showNotification(@DrawableRes iconRes: Int, title: String?, text: String) {
    if (context.isNotificationDisabled()) return

    // Pre-incrementing the shared counter gives each call a new id, so result notifications do not
    // overwrite each other.
    val notificationId = ++CoroutineRunner.notificationCounter

    val intent = Intent(context, MainActivity::class.java)
    val pendingIntent = PendingIntent.getActivity(
      context,
      0,
      intent,
      PendingIntent.FLAG_IMMUTABLE
    )

    val notification =
      NotificationCompat.Builder(
        context,
        "com.garrilin.BackupService"
      ).apply {
        setContentTitle(title)
        setContentText(text)
        setSmallIcon(iconRes)
        setOngoing(false)
        setContentIntent(pendingIntent)
      }.build()

    notificationManager.notify(notificationId, notification)
  }
}
