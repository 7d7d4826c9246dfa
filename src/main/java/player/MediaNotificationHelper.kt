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
import app.util.Logger2
import app.util.SettingsStore
import com.garrilin.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.NotificationUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A helper class to show the media player notification.
 */
class MediaNotificationHelper(
  val context: Context,
  token: MediaSessionCompat.Token,
  listener: PlayerNotificationManager.NotificationListener
) {
  /** True while the notification follows a player (set by the service). */
  var isShowing = false
  /**
   * SupervisorJob keeps one failing child coroutine from cancelling the scope or its other
   * children.
   */
  private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
  val notificationManager: PlayerNotificationManager
  private var isNewApi: Boolean = false

  init {
    // Create the playback notification channel.
    NotificationUtil.createNotificationChannel(
      context,
      "playback_channel",
      R.string.notification_channel_playback,
      0,
      NotificationUtil.IMPORTANCE_LOW
    )
    val notificationListener = listener
    notificationManager = PlayerNotificationManager.Builder(context, NOTIFICATION_ID, "playback_channel")
      .setMediaDescriptionAdapter(ArtworkHolder())
      .setNotificationListener(notificationListener)
      .setCustomActionReceiver(ActionFactory())
      .build()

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
    applySeekActions()
  }

  /** Shows fast forward and rewind as the notification settings ask (both off by default). */
  fun applySeekActions() {
    notificationManager.setUseFastForwardAction(SettingsStore.preferences?.getBoolean("use_notification_fast_forward", false) ?: false)
    notificationManager.setUseRewindAction(SettingsStore.preferences?.getBoolean("use_notification_rewind", false) ?: false)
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
        val mediaRouter = MediaRouter.getInstance(context)
        if (!mediaRouter.selectedRoute.isDefault) mediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED)
      } catch (e: Exception) {
        Logger2.logError("MusicPlayer", e)
      }
    }
    notificationManager.setPlayer(null)
    isShowing = false
  }

  /**
   * The notification is ongoing (cannot be swiped away) while the player is set to play and is
   * buffering or ready, as PlayerNotificationManager decides it.
   */
  fun isOngoing(): Boolean {
    val player = MusicPlayer.exoPlayer ?: return false
    val state = player.playbackState
    return player.playWhenReady && (state == Player.STATE_BUFFERING || state == Player.STATE_READY)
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
   * The favourite toggle of the notification: shown (when the preference allows) as "add" or
   * "remove" for the current song.
   */
  private inner class ActionFactory : PlayerNotificationManager.CustomActionReceiver {
    override fun createCustomActions(context: Context, instanceId: Int): MutableMap<String, NotificationCompat.Action> =
      mutableMapOf(
        ACTION_FAVORITE to createAction(R.drawable.ic_favorite_border, context.getString(R.string.add_to_favorites), ACTION_FAVORITE),
        ACTION_UNFAVORITE to createAction(R.drawable.ic_favorite, context.getString(R.string.remove_from_favorites), ACTION_UNFAVORITE)
      )

    override fun getCustomActions(player: Player): MutableList<String> {
      if (SettingsStore.preferences?.getBoolean("use_notification_favorite", true) == false) return mutableListOf()
      val song = MusicPlayer.currentSong ?: return mutableListOf()
      return mutableListOf(if (song.isFavorite) ACTION_UNFAVORITE else ACTION_FAVORITE)
    }

    override fun onCustomAction(player: Player, action: String, intent: Intent) {
      val song = MusicPlayer.currentSong ?: return
      scope.launch {
        if (action == ACTION_FAVORITE) {
          addToFavorites(song, this@MediaNotificationHelper)
        } else {
          removeFromFavorites(song, this@MediaNotificationHelper)
        }
        notificationManager.invalidate()
      }
    }

    /**
     * Creates an instance of [NotificationCompat.Action].
     */
    fun createAction(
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
  private inner class ArtworkHolder : PlayerNotificationManager.MediaDescriptionAdapter {
    var uri: Uri? = null
    var bitmap: Bitmap? = null
    var job: Job? = null

    override fun getCurrentContentTitle(player: Player): CharSequence =
      MusicPlayer.currentSong?.displayTitle ?: player.mediaMetadata.title ?: ""

    override fun getCurrentContentText(player: Player): CharSequence? {
      val song = MusicPlayer.currentSong ?: return null
      return if (SettingsStore.preferences?.getBoolean("use_notification_album_name", false) == true) {
        "${song.displayArtist} - ${song.albumName}"
      } else {
        song.displayArtist
      }
    }

    override fun createCurrentContentIntent(player: Player): PendingIntent? {
      val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
      return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * The loaded bitmap when it belongs to the current song; otherwise null now, and the bitmap
     * through [callback] once loaded.
     */
    override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
      val song = MusicPlayer.currentSong ?: return null
      val artworkUri = song.getThumbnailUri()
      if (artworkUri == uri && bitmap != null) return bitmap
      uri = artworkUri
      bitmap = null
      job?.cancel()
      job = scope.launch {
        val loaded = withContext(Dispatchers.IO) { resolveUriAsBitmap(this@MediaNotificationHelper, artworkUri) }
        if (loaded != null && uri == artworkUri) {
          bitmap = loaded
          callback.onBitmap(loaded)
        }
      }
      return null
    }
  }

  private companion object {
    const val NOTIFICATION_ID = 2
    const val ACTION_FAVORITE = "com.garrilin.notification.favorite"
    const val ACTION_UNFAVORITE = "com.garrilin.notification.unfavorite"
  }
}
