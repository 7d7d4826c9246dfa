package app.util

fun disableFileLogCoroutine() {
    if (Logger.logger == null) return
    try {
        Logger.logFile?.delete()
    } catch (_: Exception) {
    } finally {
        // Both fields are cleared even if delete throws, so isEnabled() becomes false.
        Logger.logFile = null
        Logger.logger = null
    }
}
