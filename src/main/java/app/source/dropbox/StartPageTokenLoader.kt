package app.source.dropbox

import android.content.Context

suspend fun startPageTokenLoader(context: Context): String{
    // Uses the saved page token; asks Drive for one only when none is stored.
    return prefs.getLastPageToken(context)
            ?: getDrive(context).changes().startPageToken.execute().startPageToken
}
