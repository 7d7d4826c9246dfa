package com.garrilin.source.sync

import app.db.AppDatabase
import app.model.AudioTag

/**
 * Exceptions propagate, unlike saveMetadata.
 */
internal suspend fun saveMetadataOrThrow(
    metadata: AudioTag,
    fileId: String,
    sourceId: String,
    duration: Long,
    isUserUpdate: Boolean
): Boolean {
    val metaThumb = metadata.artwork
    // Artwork is stored before the database update, so it stays stored even if that update fails.
    if (metaThumb != null) {
        val artwork = metaThumb
        MetadataRetriever.saveArtwork(fileId, sourceId, artwork)
    }
    // -9223372036854775807 marks an unset duration
    metadata.duration = if (duration != -9223372036854775807L) duration.toString() else metadata.duration
    return AppDatabase.SqlHelpers.instance
        .updateMetadata(fileId, sourceId, metadata, isUserUpdate)
}
