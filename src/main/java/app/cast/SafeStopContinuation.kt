package app.cast

import app.util.Logger2
import java.io.IOException

/**
 * Stops [server], logging an I/O failure instead of throwing it.
 */
class SafeStopContinuation(private val server: WebServer) {
  fun run() {
    try {
      server.stop()
    } catch (e: IOException) {
      Logger2.logError("WebServer", e)
    }
  }
}
