/*
 * Runs FileUtil.deleteRecursively on this file on the IO dispatcher.
 */
package app.util

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun File.deleteFileRecursive() {
    withContext(Dispatchers.IO) {
        FileUtil.deleteRecursively(this@deleteFileRecursive)
    }
}
