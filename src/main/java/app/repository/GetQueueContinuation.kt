package app.repository

import android.content.Context

internal class GetQueueContinuation(
        private val owner: QueueRepository
) {
    var result: Any? = null
    var label: Int = 0

    suspend fun execute(context: Context): Any? {
        // Keeps the loaded queue for a later read.
        result = owner.loadQueue(context)
        return result
    }
}
