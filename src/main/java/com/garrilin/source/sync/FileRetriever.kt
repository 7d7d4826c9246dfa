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
        fun onItemProgress(position: Int, total: Int, filename: String?)
        fun onItemFound(item: MusicSource)
    }

    /**
     * Any failure, including cancellation, yields an empty list instead of an exception.
     */
    suspend fun fetchFileList(context: Context, id: String): List<MusicSource> {
        return try {
            withContext(Dispatchers.IO) {
                RetrieveChangesInternal(context, id, this@FileRetriever)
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

    suspend fun syncFiles(context: Context, id: String) {
        try {
            withContext(Dispatchers.IO) {
                RetrieveFilesInternal(context, id, this@FileRetriever)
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
