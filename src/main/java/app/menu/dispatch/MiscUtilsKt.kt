package app.menu.dispatch

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.PowerManager

import androidx.lifecycle.AndroidViewModel

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

import org.json.JSONObject

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Safely acquire the [PowerManager.WakeLock] if it's not already held.
 */
@SuppressLint("WakelockTimeout")
fun PowerManager.WakeLock.acquireWakeLock() {
    // The isHeld check stops a reference-counted lock from being counted twice. There is no
    // timeout, so the lock stays held until releaseWakeLock.
    if (!isHeld) acquire()
}

/**
 * Get the Application instance from AndroidViewModel.
 */
fun AndroidViewModel.getApplication(): Application {
    return getApplication<Application>()
}

/** The same Application, as a property. */
@get:JvmName("viewModelApplication")
val AndroidViewModel.application: Application get() = getApplication<Application>()



/**
 * Convert density-independent pixels to raw pixels for the current device.
 */
fun Int.dpToPx(): Int =
    (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Backwards-compatible way to retrieve a parcelable from an [Intent] on Android 14+.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T> Intent.getParcelableExtraCompat(name: String, clazz: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        getParcelableExtra(name, clazz)
    } else {
        // The cast is unchecked, so a value of the wrong type fails only where the caller uses it
        // as T.
        getParcelableExtra<Parcelable>(name) as T?
    }

/**
 * Backwards-compatible way to retrieve a parcelable from a [Bundle] on Android 14+.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T> Bundle.getParcelableCompat(key: String?, clazz: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        getParcelable(key, clazz)
    } else {
        getParcelable<Parcelable>(key) as T?
    }

/**
 * Get a JSON string for a given key if the key exists in the object, otherwise return null.
 */
fun JSONObject.optStringOrNull(key: String): String? =
    if (has(key)) getString(key) else null

/**
 * Safely release this wake lock if it is currently held.
 */
fun PowerManager.WakeLock.releaseWakeLock() {
    // Guarding with isHeld avoids the exception release() throws on a lock that is not held.
    if (isHeld) release()
}

/**
 * Safely parse a string to milliseconds by date format.
 */
fun String.parseDateToMillis(pattern: String): Long = try {
    // Locale.US keeps parsing independent of the device language. A null parse or any error gives
    // 0L, which callers cannot tell apart from the epoch.
    SimpleDateFormat(pattern, Locale.US).parse(this)?.time ?: 0L
} catch (_: Exception) { 0L }

/**
 * Format a millis value into a date string.
 */
fun formatDate(millis: Long, pattern: String): String = try {
    // An invalid pattern gives an empty string, not an exception.
    SimpleDateFormat(pattern, Locale.US).format(Date(millis))
} catch (_: Exception) { "" }

/**
 * Safely convert string to a specific date format.
 */
@JvmName("convertDateFormatOf")
fun convertDateFormat(date: String, outputFormat: String): String? = date.convertDateFormat(outputFormat)

fun String.convertDateFormat(outputFormat: String): String? = try {
    // Input must match yyyy-MM-dd HH:mm:ss exactly. Any other shape, or a failed parse, returns
    // null.
    val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    val date = inputFormat.parse(this)
    date?.let { formatDate(it.time, outputFormat) }
} catch (_: Exception) {
    null
}

/**
 * Calculate the MD5 hash of the string.
 */
fun String.md5Hex(): String {
    // 16 digest bytes become 32 lowercase hex characters. %02x keeps leading zeros, so byte 0x0a
    // becomes "0a".
    val d = MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
    return d.joinToString("") { "%02x".format(it) }
}

/**
 * Safely execute a database query with error reporting.
 */
fun queryDatabase(
    db: SQLiteDatabase,
    table: String,
    columns: Array<String>?,
    selection: String?,
    selectionArgs: Array<String>?,
    groupBy: String?,
    orderBy: String?,
    limit: String?
): Cursor? = try {
    // HAVING is always null. On success the caller owns the Cursor and must close it.
    db.query(table, columns, selection, selectionArgs, groupBy, null, orderBy, limit)
} catch (e: Exception) {
    try {
        if (e !is CancellationException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    } catch (_: Exception) {
    }
    // Null means the query failed and was reported, not that there were no rows.
    null
}
