package com.garrilin.source.sync

import app.model.AudioTag
import app.ui.picker.MediaMetadata2
import app.util.Logger2

/**
 * Returns false instead of throwing. EMPTY metadata counts as a failure and is logged.
 */
private suspend fun saveMetadata(
    mediaMetadata: MediaMetadata2,
    fileId: String,
    sourceId: String,
    duration: Long
): Boolean {
    return try {
        if (mediaMetadata == MediaMetadata2.EMPTY) {
            error("mediaMetadata is empty")
        }
        val tag = AudioTag.fromMetadata(mediaMetadata)
        val cache = MetadataRetriever.Companion
        cache.saveMetadata(
            fileId, sourceId, duration, tag, false
        )
    } catch (error: Exception) {
        Logger2.errorWithCause("MetadataRetriever", "fileId = $fileId", error)
        false
    }
}
