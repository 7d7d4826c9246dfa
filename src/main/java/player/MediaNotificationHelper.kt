package player

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.mediarouter.media.MediaRouter
import app.common.createNotificationChannel
import app.notification.PlayerNotificationManager
import app.util.Logger2
import com.garrilin.R
import com.garrilin.player.MusicService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * A helper class to show the media player notification.
 */
class MediaNotificationHelper(
  val context: Context,
  token: MediaSessionCompat.Token,
  listener: MusicService.EmptyListener
) {
  private var started = false
  /**
   * SupervisorJob keeps one failing child coroutine from cancelling the scope or its other
   * children.
   */
  private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
  private val notificationManager: PlayerNotificationManager
  private var isNewApi: Boolean = false

  init {
    // Create the playback notification channel.
    createNotificationChannel(
      context = context,
      channelName = R.string.notification_channel_playback,
      channelId = "playback_channel"
    )
    val notificationListener = listener
    notificationManager = PlayerNotificationManager(context,
      ArtworkHolder(),
      notificationListener, ActionFactory()
    )

    // From API 31 on, canShowNotification always returns true, whether or not casting.
    if (Build.VERSION.SDK_INT >= 31) {
      isNewApi = true
    }

    // Previous and next are hidden in both the expanded and the compact view, and no chronometer
    // is shown.
    notificationManager.apply {
      setMediaSessionToken(token)
      setSmallIcon(R.drawable.ic_notification)
      setUsePreviousAction(false)
      setUseChronometer(false)
      setUsePreviousActionInCompactView(false)
      setUseNextActionInCompactView(false)
      setUseNextAction(false)
    }
  }

  /**
   * Creates a placeholder notification via [NotificationCompat.Builder].
   */
  fun buildNotification(): Notification {
    // Uses the same channel id that init creates.
    val builder =
      NotificationCompat.Builder(context.applicationContext, "playback_channel")
    return builder.run {
      setContentTitle(context.getString(R.string.loading_))
      setContentText(context.getString(R.string.loading_))
      setSmallIcon(R.drawable.ic_notification)
      // An ongoing notification can't be swiped away by the user.
      setOngoing(true)
      build()
    }
  }

  /**
   * Pauses playback, stops casting if active and detaches the player from the notification.
   */
  fun stopPlayback() {
    MusicPlayer.pause()
    // Casting is stopped only after the local pause; a router error is only logged, so the player
    // is still detached below.
    if (MusicPlayer.isCasting()) {
      try {
        MediaRouter.g(context)
        val mediaRouter = MediaRouter.k()
        if (mediaRouter.g()) MediaRouter.v(2)
      } catch (e: Exception) {
        Logger2.logError("MusicPlayer", e)
      }
    }
    notificationManager.setPlayer(null)
    started = false
  }

  /**
   * Returns true if a playback notification can be shown. A notification can be shown when on
   * API 31 or above, or while casting.
   */
  fun canShowNotification(): Boolean {
    if (isNewApi) return true
    return MusicPlayer.isCasting()
  }

  /**
   * Creates an instance of [NotificationCompat.Action].
   */
  private inner class ActionFactory : PlayerNotificationManager.ActionFactory {
    override fun createAction(
      icon: Int, title: String, action: String
    ): NotificationCompat.Action {

      // All actions share request code 123, but PendingIntent matching compares the intent action,
      // so FLAG_CANCEL_CURRENT replaces only the previous intent for the same action. A mutability
      // flag is required when targeting API 31.
      val intent = PendingIntent.getBroadcast(
        context, 123,
        Intent(action).setPackage(context.packageName),
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
      return NotificationCompat.Action(icon, title, intent)
    }
  }

  /**
   * Holds the artwork currently loaded for the notification and the job loading it.
   */
  private inner class ArtworkHolder : ArtworkHandler() {
    var uri: Uri? = null
    var bitmap: Bitmap? = null
    var job: Job? = null
  }
}
