package com.garrilin.source.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.source.MusicSource
import app.sync.retrieval.RetrieveChangesInternal
import app.sync.retrieval.RetrieveFilesInternal
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileRetriever {

    /**
     * Listener callbacks are posted through this handler so they run on the main thread, not on
     * the IO dispatcher.
     */
    val handler = Handler(Looper.getMainLooper())
    val listeners = ArrayList<Listener>()

    interface Listener {
        fun onTotalCounted(total: Int)
        fun onItemProgress(total: Int, position: Int, filename: String)
        fun onItemFound(item: MusicSource)
    }

    /**
     * Returns the my_songs ids of the changed files that still wait for their metadata, for
     * MediaRequest.Retrieve.songIds. A null id means every available source. Any failure,
     * including cancellation, yields an empty list instead of an exception.
     */
    suspend fun fetchFileList(context: Context, id: String?): List<String> {
        return try {
            withContext(Dispatchers.IO) {
                RetrieveChangesInternal(context, id, this@FileRetriever).invoke()
            }
        } catch (e: Exception) {
            // Failures while reporting are ignored
            try {
                // Cancellation is not reported as a crash, but it is still swallowed here.
                if (e !is CancellationException)
                    FirebaseCrashlytics.getInstance().recordException(e)
            } catch (_: Exception) {
            }
            emptyList()
        }
    }

    /**
     * A null id means every available source.
     */
    suspend fun syncFiles(context: Context, id: String?) {
        try {
            withContext(Dispatchers.IO) {
                RetrieveFilesInternal(context, id, this@FileRetriever).invoke()
            }
        } catch (e: Exception) {
            // Failures while reporting are ignored
            try {
                if (e !is CancellationException)
                    FirebaseCrashlytics.getInstance().recordException(e)
            } catch (_: Exception) {
            }
        }
    }
}
