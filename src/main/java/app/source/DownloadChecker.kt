package app.source

import source.util.SourceUtil

/**
 * Looks up the source of an [Identity] among the registered sources (SourceUtil.sources) and tells
 * local items from remote ones.
 */
object DownloadChecker {

    /** The id of the device's own source (MediaStore). */
    const val LOCAL_SOURCE_ID = "local"

    @JvmStatic
    fun findSource(identity: Identity): MusicSource? {
        val sourceId = identity.sourceId
        return SourceUtil.sources.firstOrNull { it.id == sourceId }
    }

    @JvmStatic
    fun requireSource(identity: Identity): MusicSource {
        return findSource(identity)
            ?: throw IllegalArgumentException("source not found, sourceId = ${identity.sourceId}")
    }

    /**
     * Local items are files on the device, so they never need a download.
     */
    @JvmStatic
    fun isLocal(identity: Identity): Boolean {
        return identity.sourceId == LOCAL_SOURCE_ID
    }
}
