@file:JvmName("ContextUtilsKt")

package app.menu.dispatch

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.PowerManager
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.model.Song

import com.garrilin.MainApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.concurrent.CancellationException

/**
 * Check if notifications are disabled for the app.
 */
fun Context.isNotificationDisabled(): Boolean {
    // Before API 24 there is no way to query this, so notifications count as enabled and the
    // function returns false.
    val notificationsEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.areNotificationsEnabled()
    } else {
        true
    }
    return !notificationsEnabled
}

/**
 * Send a local broadcast for cloud authentication error.
 */
fun Context.sendCloudAuthError(sourceId: String?, intent: Intent?) {
    // sourceId and intent may be null; the extras are still put, with null values.
    Intent("com.garrilin.broadcast.cloud_auth_error").apply {
        putExtra("source_id", sourceId)
        putExtra("recovery_intent", intent)
        sendLocalBroadcast(this)
    }
}

/**
 * Send a local broadcast action to refresh the song list.
 */
fun Context.sendRefreshSongList() {
    sendLocalAction("com.garrilin.broadcast.refresh_song_list")
}

/**
 * Send a local broadcast to update song metadata.
 */
fun Context.sendUpdateMetadata(song: Song) {
    Intent("com.garrilin.broadcast.update_metadata").apply {
        putExtra("file_id", song.fileId)
        // The extra named file_type carries song.sourceId, so receivers must read the source id
        // under that key.
        putExtra("file_type", song.sourceId)
        sendLocalBroadcast(this)
    }
}

/**
 * Get the [MainApplication] instance if the context is from the application.
 */
fun Context.getMainApplication(): MainApplication? {
    // Returns null when the application object is some other Application subclass.
    return if (applicationContext is MainApplication) {
        applicationContext as MainApplication
    } else {
        null
    }
}

/**
 * Retrieve the [PowerManager] system service.
 */
fun Context.getPowerManager(): PowerManager {
    return getSystemService(Context.POWER_SERVICE) as PowerManager
}

/**
 * Resolve a color attribute from the current theme.
 */
fun Context.resolveColorAttr(attrRes: Int): Int {
    val typedArray = obtainStyledAttributes(intArrayOf(attrRes))
    // An attribute that does not resolve to a color yields Color.TRANSPARENT (0). The array is
    // recycled after reading, so it must not be used afterwards.
    val color = typedArray.getColor(0, Color.TRANSPARENT)
    typedArray.recycle()
    return color
}

/**
 * Check if the specified permission is granted.
 */
fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Check if the necessary audio read permission is granted.
 */
fun Context.hasAudioPermission(): Boolean {
    // On API 33+ either grant is enough. Older devices only have READ_EXTERNAL_STORAGE.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        hasPermission(Manifest.permission.READ_MEDIA_AUDIO) ||
                hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    } else {
        hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}

/**
 * Check if Spiral Player is not supported in this context.
 */
fun Context.isUnsupported(): Boolean {
    return !isSupported(this)
}

/**
 * Check if Spiral Player is supported in the current context: the pro state that BillingManager
 * keeps from the purchases.
 */
fun isSupported(context: Context): Boolean {
    return context.getMainApplication()?.isPro == true
}

/**
 * Check if the specified service class is currently running in the system.
 */
fun Context.isServiceRunning(cls: Class<*>): Boolean {
    val name = cls.name
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // A null or empty list gives false. On newer platforms this list holds only the caller's own
    // services.
    return manager.getRunningServices(Integer.MAX_VALUE)?.takeIf { it.isNotEmpty() }
        ?.any { name == it.service.className } ?: false
}

/**
 * Register a local broadcast receiver.
 */
fun Context.registerLocalReceiver(receiver: BroadcastReceiver, intentFilter: IntentFilter) {
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
}

/**
 * Start a foreground service safely, reporting any failure.
 */
fun Context.startForegroundServiceSafely(intent: Intent) {
    // A failed start is reported and swallowed, so the caller gets no exception and no result to
    // check.
    try {
        ContextCompat.startForegroundService(this, intent)
    } catch (e: Exception) {
        // Errors raised while reporting are dropped, so this function never throws.
        try {
            // Cancellation is treated as expected and is not reported.
            if (e !is CancellationException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } catch (_: Exception) {
        }
    }
}

/**
 * Send a local broadcast.
 */
fun Context.sendLocalBroadcast(intent: Intent) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}

/**
 * Send a local broadcast action.
 */
fun Context.sendLocalAction(action: String) {
    sendLocalBroadcast(Intent(action))
}

/**
 * Stop the foreground service compatibly.
 */
fun Service.stopForegroundCompat() {
    // API 24+ goes through ForegroundRemover. Older versions use the deprecated
    // stopForeground(true), which also removes the notification.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        ForegroundRemover.removeForeground(this)
    } else {
        @Suppress("DEPRECATION")
        stopForeground(true)
    }
}

/**
 * Show a short toast message from a string resource.
 */
fun Context.showToastRes(resId: Int) {
    // The application context keeps the toast from holding a reference to an Activity.
    Toast.makeText(this.applicationContext, resId, Toast.LENGTH_SHORT).show()
}

/**
 * Show a short toast message from a string.
 */
fun Context.showToast(message: String) {
    Toast.makeText(this.applicationContext, message, Toast.LENGTH_SHORT).show()
}

/**
 * Unregister a local broadcast receiver.
 */
fun Context.unregisterLocalReceiver(receiver: BroadcastReceiver) {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
}
