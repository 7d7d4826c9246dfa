/*
 * Saves a tag's embedded artwork first, then writes the tag to the database and returns that
 * update's result. Exceptions propagate.
 */
package com.garrilin.source.sync

import app.db.AppDatabase
import app.model.AudioTag
import com.google.android.exoplayer2.C

internal suspend fun saveMetadataOrThrow(
    metadata: AudioTag,
    fileId: String,
    sourceId: String,
    duration: Long,
    isUserUpdate: Boolean
): Boolean {
    val metaThumb = metadata.artwork
    if (metaThumb != null) {
        MetadataRetriever.saveArtwork(fileId, sourceId, metaThumb)
    }
    // C.TIME_UNSET keeps the tag's own duration, while 215000 is stored as "215000".
    metadata.duration = if (duration != C.TIME_UNSET) duration.toString() else metadata.duration
    return AppDatabase.SqlHelpers.instance
        .updateMetadata(fileId, sourceId, metadata, isUserUpdate)
}
