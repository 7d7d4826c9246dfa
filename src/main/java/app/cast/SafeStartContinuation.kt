package app.cast

import app.util.Logger2
import java.io.IOException

/**
 * Starts [server], logging an I/O failure instead of throwing it.
 */
class SafeStartContinuation(private val server: WebServer) {
  fun run() {
    try {
      server.start()
    } catch (e: IOException) {
      Logger2.logError("WebServer", e)
    }
  }
}
