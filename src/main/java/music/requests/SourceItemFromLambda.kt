package music.requests

import android.content.Context
import app.repository.SongsRepository
import app.source.CloudSource
import app.source.MusicSource
import app.source.dropbox.LocalSource

suspend fun sourceItemFromLambda(source: MusicSource, context: Context): SourceItem{

    var desc: String? = null
    var title: String? = null

    val isConnected = when (source){
        is CloudSource -> {

            var acc: Account2? = null

            if (source.hasAccount(context))
                // A failed account lookup is swallowed and leaves acc null, so the title falls
                // back to source.getTitle below.
                try { acc = source.getAccountInfo(context) }
                catch (e: Exception){}

            if (acc != null){
                title = source.getTitle(context)
                desc = acc.email
            }

            // The account is checked again here, so a failed lookup still counts as connected.
            source.hasAccount(context)
        }
        is LocalSource -> {
            // Counts the songs of the local source on the IO dispatcher
            desc = SongsRepository.getSongCount("local").toString() + " Songs"
            true
        }
        else -> false
    }

    if (title == null)
        title = source.getTitle(context)

    val isActive = if (isConnected) source.isActive(context) else false

    return SourceItem(source,title,desc,isConnected,isActive)
}
