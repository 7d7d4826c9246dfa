/*
 * Walks a chunk of drive files in order and stores artwork for each one. Embedded tag artwork is
 * saved directly. Otherwise, for items that need artwork, progress is posted to the main-thread
 * handler and the artwork is fetched from the source. Returns true if at least one artwork was
 * saved.
 */
package com.garrilin.source.sync

import android.content.Context
import app.source.MusicSource
import app.sync.retrieval.ProgressRunnable
import app.util.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import music.requests.DriveItem

internal fun saveThumbnails(
    scope: CoroutineScope,
    chunk: List<DriveItem.FileItem>,
    source: MusicSource,
    listener: FileRetriever,
    context: Context
): Boolean {
    var isThumbsSaved = false
    chunk.onEachIndexed { thumbPosition, fileItem ->
        val tag = fileItem.tag
        val fileId = fileItem.fileId
        var isCacheSaved = false

        val metaThumb = tag?.artwork
        if (metaThumb != null) {
            val artwork = metaThumb
            MetadataRetriever.saveArtwork(fileId, source.id, artwork)
            // After this the tag no longer carries the image, since it is already stored.
            tag!!.artwork = null
            isCacheSaved = true
        }

        if (!isCacheSaved && fileItem.needsArtwork) {
            Logger2.debug("FileRetriever", "Requesting artwork from " + source.id + " for fileId = " + fileId)
            listener.handler.post(
                ProgressRunnable(
                    listener,
                    fileItem.fileName,
                    chunk.size,
                    thumbPosition
                )
            )
            val artwork = source.fetchArtwork(context, fileId)
            if (artwork != null) {
                MetadataRetriever.saveArtwork(fileId, source.id, artwork)
                isCacheSaved = true
            }
        }

        if (isCacheSaved) {
            isThumbsSaved = true
        }
        // Cancellation is checked after each item, so the current item finishes before the loop
        // returns the result so far.
        if (!scope.isActive) {
            return isThumbsSaved
        }
    }
    return isThumbsSaved
}
