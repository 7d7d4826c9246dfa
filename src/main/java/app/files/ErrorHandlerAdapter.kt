/*
 * Adapts a BackupErrorHandler to Function2 by passing each file and IOException pair straight to
 * it.
 */
package app.files

import app.backup.BackupErrorHandler
import app.functions.Function2
import java.io.File
import java.io.IOException

internal class ErrorHandlerAdapter(val errorHandler: BackupErrorHandler) : Function2<File, IOException, Unit> {
    override fun invoke(file: File, exception: IOException) {
        errorHandler.invoke(file, exception)
    }
}
