/*
 * Copies the whole input stream into the given file on the IO dispatcher, replacing any previous
 * content, and closes both streams whether the copy finishes or throws.
 */
package app.util

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InputStream.copyStreamToFile(output: File) {
    withContext(Dispatchers.IO) {
        this@copyStreamToFile.use { input ->
            FileOutputStream(output).use { fileOut ->
                val buffer =
                    ByteArray(
                        4096
                    )
                while (true) {
                    // read returns -1 at end of stream, which ends the loop.
                    val readBytes = input.read(buffer)
                    if (readBytes < 0) {
                        break
                    }
                    fileOut.write(
                        buffer,
                        0,
                        readBytes
                    )
                }
                fileOut.flush()
            }
        }
    }
}
