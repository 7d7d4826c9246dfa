package app.ui.songs

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.events.ListenerDispatcher
import app.playback.RetryRequest
import app.ui.picker.PlaybackEngine

// Shared by two owners: an ActivityResultHolder for activity results, or a RetryRequest for listener events.
class ResultCallbackAdapter(private val owner: Any?) : ActivityResultCallback<ActivityResult>,
    ListenerDispatcher.Event<Any?> {
    /**
     * Works only when owner is an ActivityResultHolder; any other owner throws ClassCastException.
     */
    override fun onActivityResult(result: ActivityResult) {
        val pendingResult = (owner as ActivityResultHolder<*, *>).pendingResult
        // With no pending result set, the activity result is dropped.
        if (pendingResult != null) {
            val host = pendingResult.getHost()
            val callback = pendingResult.getCallback()
            // The host's launcher is marked inactive before the callback runs.
            host.setLauncherActive(false)
            callback.onActivityResult(result)
        }
    }

    /**
     * Works only when owner is a RetryRequest and the listener is a PlaybackEngine.Listener.
     */
    override fun invoke(listener: Any?) {
        val retryRequest = owner as RetryRequest
        (listener as PlaybackEngine.Listener).onRequest(retryRequest.request)
    }
}
