package app.util

fun disableFileLogCoroutine() {
    if (Logger2.logger == null) return
    try {
        Logger2.logFile?.delete()
    } catch (_: Exception) {
    } finally {
        // Both fields are cleared even if delete throws, so isEnabled() becomes false.
        Logger2.logFile = null
        Logger2.logger = null
    }
}
