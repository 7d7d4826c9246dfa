/*
 * Logs every IOException under the BackupManager tag and returns SKIP for each one, so no error
 * stops the walk.
 */
package app.backup

import app.util.Logger2
import java.io.File
import java.io.IOException

class BackupErrorHandler : (File, IOException) -> OnErrorAction {
    override fun invoke(file: File, error: IOException): OnErrorAction {
        Logger2.logError("BackupManager", error)
        return OnErrorAction.SKIP
    }
}
