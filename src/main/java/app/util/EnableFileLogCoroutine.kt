/*
 * Turns file logging on by attaching a plain-text FileHandler to a named logger that writes into a
 * fresh cache log file.
 */
package app.util

import android.content.Context
import java.util.logging.FileHandler
import java.util.logging.Handler
import java.util.logging.SimpleFormatter

fun enableFileLogCoroutine(context: Context) {
    if (Logger2.logger != null) return
    try {
        val file = Logger2.createLogFile(context)
        val newLogger = java.util.logging.Logger.getLogger("sp_custom_logger")
        val logHandler = FileHandler(file.path)
        newLogger.addHandler(logHandler)
        logHandler.formatter = SimpleFormatter()
        // Set last, so any earlier failure leaves logging disabled.
        Logger2.logger = newLogger
        Logger2.logFile = file
    } catch (_: Exception) {
    }
}
