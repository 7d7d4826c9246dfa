/*
 * Turns file logging off by detaching and closing the shared logger's file handlers and deleting
 * its log file.
 */
package app.util

import java.util.logging.FileHandler

fun disableFileLogCoroutine() {
    if (Logger2.logger == null) return
    try {
        Logger2.logger?.let { log ->
            log.handlers.filterIsInstance<FileHandler>().forEach { h ->
                log.removeHandler(h)
                h.close()
            }
        }
        Logger2.logFile?.delete()
    } catch (_: Exception) {
    } finally {
        // Runs even after a failure, so logging always ends up disabled.
        Logger2.logFile = null
        Logger2.logger = null
    }
}
