/*
 * Forwards a result to the callback in the holder's pendingResult. It first clears launcherActive
 * on that host, so the host reads as idle while the callback runs. With no pending result, the
 * result is dropped.
 */
package app.ui.songs

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

// Receives the results of the ActivityResultHolder that owns it.
class ResultCallbackAdapter(private val owner: Any?) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val pendingResult = (owner as ActivityResultHolder<*, *>).pendingResult
        if (pendingResult != null) {
            val host = pendingResult.host
            @Suppress("UNCHECKED_CAST")
            val callback = pendingResult.callback as ActivityResultCallback<ActivityResult>
            host.launcherActive = false
            callback.onActivityResult(result)
        }
    }
}
