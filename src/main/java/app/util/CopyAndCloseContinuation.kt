package app.util

import com.google.common.io.ByteStreams
import java.io.FileInputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Closes only the input stream; the output stream is left open
suspend fun FileInputStream.copyAndClose(outputStream: OutputStream): Long =
    withContext(Dispatchers.IO) {
        // Input is closed even when the copy throws; returns the byte count copied.
        this@copyAndClose.use { input ->
            ByteStreams.copy(input, outputStream)
        }
    }
