/*
 * Sends log calls to two sinks. Each level method passes its text to Crashlytics as "level/tag:
 * message". While file logging is on, it also writes the text through a java.util.logging logger
 * into a cache log file. The enable and disable functions set and clear the shared logger and
 * logFile fields, and a non-null logger is the on/off switch that isEnabled reads. Failures inside
 * logging are swallowed.
 */
package app.util

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileNotFoundException
import java.util.logging.Level
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Logger2 {

    /**
     * Set by enableFileLogCoroutine and cleared by disableFileLogCoroutine, both running on the IO
     * dispatcher.
     */
    internal var logger: java.util.logging.Logger? = null
    internal var logFile: File? = null

    fun createLogFile(context: Context): File {
        val parentDir = context.cacheDir ?: throw FileNotFoundException("cacheDir is null")
        // Each call makes a new timestamped file under cacheDir/logs, named like
        // sp_logs_<millis>.log.
        val file = File("$parentDir/logs", "sp_logs_${System.currentTimeMillis()}.log")
        file.parentFile?.let {
            if (it.exists().not()) it.mkdirs()
        }
        if (file.exists().not()) file.createNewFile()
        return file
    }

    fun recordLog(level: String, tag: String?, message: String?) {
        try {
            // A null message sends nothing to Crashlytics.
            message?.also {
                FirebaseCrashlytics.getInstance().log("$level/$tag: $it")
            }
        } catch (_: Exception) {
        }
    }

    private fun logInternal(tag: String? = "Logger", message: String? = null, throwable: Throwable? = null) {
        if (isEnabled().not()) return
        try {
            val fullMessage =
                if (message != null) "tag: $tag - message: $message" else "tag: $tag"

            // With a throwable the record is SEVERE and includes the full stack trace. Otherwise
            // it is INFO.
            if (throwable != null) logger?.log(
                Level.SEVERE,
                "$fullMessage - stackTrace: ${throwable.stackTraceToString()}"
            ) else logger?.log(Level.INFO, fullMessage)
        } catch (_: Exception) {
        }
    }

    fun debug(tag: String?, message: String) {
        recordLog("D", tag, message)
        if (isEnabled()) logInternal(tag, message)
    }

    fun logException(throwable: Exception) {
        recordLog("E", "Logger", throwable.message)
        if (isEnabled()) logInternal(throwable = throwable)
    }

    fun error(tag: String?, message: String) {
        recordLog("E", tag, message)
        if (isEnabled()) logInternal(tag, message)
    }

    fun errorWithCause(tag: String?, message: String?, throwable: Throwable) {
        recordLog("E", tag, "$message: ${throwable.message}")
        // No tag is passed here, so the file line shows the default "Logger" tag while Crashlytics
        // gets the caller's tag.
        if (isEnabled()) logInternal(message = message, throwable = throwable)
    }

    @JvmStatic
    fun logError(tag: String, throwable: Throwable) {
        recordLog("E", tag, throwable.message)
        if (isEnabled()) logInternal(tag, throwable = throwable)
    }

    fun isEnabled() = logger != null

    fun warn(tag: String?, message: String) {
        recordLog("W", tag, message)
        if (isEnabled()) logInternal(tag, message)
    }

    fun d(tag: String?, message: String) = debug(tag, message)

    fun log(tag: String?, message: String) {
        recordLog("I", tag, message)
        if (isEnabled()) logInternal(tag, message)
    }

    fun log(message: String) = log("Logger", message)

    /** Writes to the log file only, Crashlytics gets nothing. */
    fun logDebugOnly(message: String) {
        if (isEnabled()) logInternal(message = message)
    }

    fun getLogger(): java.util.logging.Logger? = logger

    fun getLogFile(): File? = logFile

    suspend fun enableFileLogger(context: Context) = withContext(Dispatchers.IO) {
        enableFileLogCoroutine(context)
    }

    suspend fun disableFileLogger() = withContext(Dispatchers.IO) {
        disableFileLogCoroutine()
    }
}
