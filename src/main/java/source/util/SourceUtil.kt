package source.util

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import music.requests.SourceItem
import music.requests.SourceItemFromLambda
import music.CloudSource
import music.MusicSource
import app.source.dropbox.BoxSource
import app.source.dropbox.DropboxSource
import app.source.dropbox.GoogleDriveSource
import app.source.dropbox.LocalSource
import app.source.dropbox.OneDriveSource
import sources.OwnCloudSource
import app.source.dropbox.PCloud
import app.source.dropbox.WebDavSource

object SourceUtil {
    /**
     * This order sets the order of getAvailableSources.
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

    @JvmStatic
    fun requiresSetup(context: FragmentActivity): Boolean {
        // Stops at the first cloud source that needs setup; non-cloud sources are ignored.
        for (source in sources) {
            if (source is CloudSource && source.needsSetup(context)) {
                return true
            }
        }
        return false
    }

    /**
     * Each withContext call finishes before the next starts, so the lookups run one after another;
     * this order differs from sources, with LocalSource last. Entries may be null.
     */
    suspend fun getSourceItems(context: Application): List<SourceItem?> = listOf(
        kotlinx.coroutines.withContext(
            Dispatchers.IO,
            SourceItemFromLambda(GoogleDriveSource, context)
        ),
        kotlinx.coroutines.withContext(Dispatchers.IO, SourceItemFromLambda(OneDriveSource, context)),
        kotlinx.coroutines.withContext(Dispatchers.IO, SourceItemFromLambda(BoxSource, context)),
        kotlinx.coroutines.withContext(Dispatchers.IO, SourceItemFromLambda(DropboxSource, context)),
        kotlinx.coroutines.withContext(Dispatchers.IO, SourceItemFromLambda(PCloud, context)),
        kotlinx.coroutines.withContext(Dispatchers.IO, SourceItemFromLambda(OwnCloudSource.instance, context)),
        kotlinx.coroutines.withContext(Dispatchers.IO, SourceItemFromLambda(WebDavSource.instance, context)),
        kotlinx.coroutines.withContext(
            Dispatchers.IO,
            SourceItemFromLambda(LocalSource, context)
        )
    )
}
