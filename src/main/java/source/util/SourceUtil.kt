/*
 * Holds the fixed list of music sources and answers lookups over it: by id, by availability, and
 * whether any cloud source still needs setup. getSourceItems builds one item per source on the IO
 * dispatcher.
 */
package source.util

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import music.requests.SourceItem
import music.requests.sourceItemFromLambda
import app.source.CloudSource
import app.source.MusicSource
import app.source.dropbox.BoxSource
import app.source.dropbox.DropboxSource
import app.source.dropbox.GoogleDriveSource
import app.source.dropbox.LocalSource
import app.source.dropbox.OneDriveSource
import app.source.dropbox.OwnCloudSource
import app.source.dropbox.PCloud
import app.source.dropbox.WebDavSource

object SourceUtil {
    /**
     * This order sets the order of getAvailableSources results, but getSourceItems uses its own
     * order.
     */
    @JvmField
    val sources: List<MusicSource> = listOf(
        LocalSource,
        GoogleDriveSource,
        DropboxSource,
        OneDriveSource,
        BoxSource,
        PCloud,
        OwnCloudSource.instance,
        WebDavSource.instance
    )

    /** The registered source with this id, or null. */
    @JvmStatic
    fun getSource(sourceId: String?): MusicSource? = sources.firstOrNull { it.id == sourceId }

    /**
     * Returns a new list on each call in registration order. The local variable named sources
     * shadows the field, which is why the loop uses this.sources.
     */
    @JvmStatic
    fun getAvailableSources(context: Context): ArrayList<MusicSource> {
        val sources: ArrayList<MusicSource> = ArrayList()
        for (source in this.sources) {
            if (source.isAvailable(context)) {
                sources.add(source)
            }
        }
        return sources
    }

    /**
     * Stops at the first CloudSource that needs setup. Sources that are not CloudSource are never
     * checked.
     */
    @JvmStatic
    fun requiresSetup(context: FragmentActivity): Boolean {
        for (source in sources) {
            if (source is CloudSource && source.needsSetup(context)) {
                return true
            }
        }
        return false
    }

    /**
     * Each withContext suspends until its block finishes, so the eight items are built one after
     * another on the IO dispatcher, not in parallel. The list follows this call order, with
     * LocalSource last.
     */
    suspend fun getSourceItems(context: Application): List<SourceItem?> = listOf(
        kotlinx.coroutines.withContext(Dispatchers.IO) { sourceItemFromLambda(GoogleDriveSource, context) },
        kotlinx.coroutines.withContext(Dispatchers.IO) { sourceItemFromLambda(OneDriveSource, context) },
        kotlinx.coroutines.withContext(Dispatchers.IO) { sourceItemFromLambda(BoxSource, context) },
        kotlinx.coroutines.withContext(Dispatchers.IO) { sourceItemFromLambda(DropboxSource, context) },
        kotlinx.coroutines.withContext(Dispatchers.IO) { sourceItemFromLambda(PCloud, context) },
        kotlinx.coroutines.withContext(Dispatchers.IO) { sourceItemFromLambda(OwnCloudSource.instance, context) },
        kotlinx.coroutines.withContext(Dispatchers.IO) { sourceItemFromLambda(WebDavSource.instance, context) },
        kotlinx.coroutines.withContext(Dispatchers.IO) { sourceItemFromLambda(LocalSource, context) }
    )
}
