/*
 * Looks up the DATA column for a content Uri through the ContentResolver, returning null when no
 * cursor comes back or no row holds a non-blank value.
 */
package app.repository

import android.app.Application
import android.net.Uri
import android.provider.MediaStore
import app.config.CursorUtils.getStringOrNull

suspend fun getRealPathFromUri(application: Application, contentUri: Uri): String? {
    var result: String? = null
    val proj = arrayOf<String>(MediaStore.Audio.Media.DATA)
    val cursor = application.contentResolver.query(contentUri, proj, null, null, null)
    if (cursor != null) {
        cursor.use {
            // Every row is read, so when there are several rows the last non-blank path wins.
            while (cursor.moveToNext()) {
                cursor.getStringOrNull(MediaStore.Audio.Media.DATA)?.let { value ->
                    if (value.isNotBlank()) {
                        result = value
                    }
                }
            }
        }
    }
    return result
}
