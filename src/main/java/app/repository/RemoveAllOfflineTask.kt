/*
 * Clears all offline copies by removing downloads and cached resources, then marks every song as
 * not downloaded.
 */
package app.repository

import android.content.ContentValues
import android.content.Context
import app.menu.dispatch.getMainApplication

class RemoveAllOfflineTask(private val context: Context) {
    fun run(): Boolean {
        val mainApplication = context.getMainApplication()
        if (mainApplication != null) {
            // initPlayer is called first when no download manager exists, and removal runs only if
            // one exists afterwards.
            if (mainApplication.downloadManager == null) {
                mainApplication.initPlayer()
            }

            // remove downloaded files if any
            mainApplication.downloadManager?.let {
                try {
                    it.removeAllDownloads()

                    mainApplication.externalCache?.let { cache ->
                        for (key in cache.keys) {
                            cache.removeResource(key)
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        // The database is reset even when no application was found or removal threw; the result is
        // true when at least one row changed.
        val data = ContentValues()
        data.put("is_downloaded", 0)
        return DatabaseRepository.writableDatabase().update("my_songs", data, null, null) > 0
    }
}
