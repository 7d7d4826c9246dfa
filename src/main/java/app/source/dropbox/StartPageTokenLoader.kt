/*
 * Returns the stored Drive changes page token, or fetches Drive's current start token when none is
 * saved.
 */
package app.source.dropbox

import android.content.Context
import app.source.dropbox.GoogleDriveSource.getDrive
import app.source.dropbox.GoogleDriveSource.prefs

suspend fun startPageTokenLoader(context: Context): String{
    return prefs.getLastPageToken(context)
            ?: getDrive(context).changes().startPageToken.execute().startPageToken
}
