/*
 * Ties an item's file id to its source id and derives file, thumbnail and artwork URIs, plus
 * artwork request headers, from that pair; Default just carries the two values.
 */
package app.model

import android.content.Context
import android.net.Uri
import app.source.CloudSource
import app.source.Identity
import app.util.AppUtil

interface ArtworkSource : Identity {
    val fileId: String

    fun getFileUri(): Uri {
        return AppUtil.buildSongUri(fileId, sourceId)
    }

    fun getThumbnailUri(): Uri {
        return AppUtil.getAlbumArtUri(fileId, sourceId)
    }

    /**
     * A CloudSource that reports an artwork URI supplies it, asserted non-null; otherwise the
     * source's file URI for this id is used.
     */
    fun getArtworkUri(context: Context): Uri {
        return resolveSource().let { source ->
            (if (source is CloudSource && source.hasArtworkUri()) source.artworkUri(context, fileId)!! else source.getFileUri(fileId))
        }
    }

    /**
     * Only cloud sources add headers; any other source gets an empty map.
     */
    fun getArtworkHeaders(context: Context): Map<String, String> {
        return when (val source = getSource()) {
            is CloudSource -> source.headers(context, fileId)
            else -> emptyMap()
        }
    }

    fun matchFile(id: String, type: String): Boolean {
        return id == fileId && type == sourceId
    }


    data class Default(
        override val fileId: String,
        override val sourceId: String
    ) : ArtworkSource {
        override fun toString() = "Default(fileId=$fileId, sourceId=$sourceId)"
    }
}
