package app.source

import android.content.Context
import music.requests.DriveItem

/**
 * Lists a source's files for the sync: [requestFiles] walks everything, [requestChanges] only what
 * changed since the last stored page token. Both hand the items to the callback page by page.
 */
interface FileProvider2 {

    suspend fun requestFiles(context: Context, callback: FileCallback)

    suspend fun requestChanges(context: Context, callback: FileCallback)

    interface FileCallback {
        fun onUpdate(items: List<DriveItem>)
    }
}
