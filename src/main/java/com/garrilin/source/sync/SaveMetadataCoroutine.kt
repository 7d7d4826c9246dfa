/*
 * Converts ExoPlayer MediaMetadata to an AudioTag and caches it through MetadataRetriever as a
 * non-user update. Any failure is logged and returns false.
 */
package com.garrilin.source.sync

import app.model.AudioTag
import app.util.Logger2
import com.google.android.exoplayer2.MediaMetadata

suspend fun saveMetadata(
    mediaMetadata: MediaMetadata,
    fileId: String,
    sourceId: String,
    duration: Long
): Boolean {
    return try {
        // Empty metadata is thrown here, so it is logged and gives false.
        if (mediaMetadata == MediaMetadata.EMPTY) {
            error("mediaMetadata is empty")
        }
        val tag = AudioTag.AudioTagFactory.fromMetadata(mediaMetadata)
        val cache = MetadataRetriever.MetadataCache
        cache.cacheMetadata(
            fileId, sourceId, duration, tag, false
        )
    } catch (error: Exception) {
        Logger2.errorWithCause("MetadataRetriever", "fileId = $fileId", error)
        false
    }
}
