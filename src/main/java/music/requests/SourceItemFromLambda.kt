/*
 * Builds a SourceItem for a music source and fills the description by the source's kind: a cloud
 * source shows its account email and a local source shows its song count.
 */
package music.requests

import android.content.Context
import app.repository.NumOfSongsJob
import app.source.CloudSource
import app.source.MusicSource
import app.source.dropbox.LocalSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sourceItemFromLambda(source: MusicSource, context: Context): SourceItem{

    var desc: String? = null
    var title: String? = null

    val isConnected = when (source){
        is CloudSource -> {

            var acc: Account? = null

            // A failed account lookup is ignored, so the item still reports connected but has no
            // email, and its title falls back to the source title below.
            if (source.isLoggedIn(context))
                try { acc = source.getAccount(context) }
                catch (e: Exception){}

            if (acc != null){
                title = source.getTitle(context)
                desc = acc.email
            }

            source.isLoggedIn(context)
        }
        is LocalSource -> {
            // Counts the songs of the local source on the IO dispatcher
            desc = withContext(Dispatchers.IO) { NumOfSongsJob("local").run() }.toString() + " Songs"
            true
        }
        else -> false
    }

    if (title == null)
        title = source.getTitle(context)

    // A source that is not connected is never reported as active, whatever its enabled setting.
    val isActive = if (isConnected) source.isEnabled(context) else false

    return SourceItem(source,title,desc,isConnected,isActive)
}
