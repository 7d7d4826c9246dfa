/*
 * Fans each progress value out to every listener registered on the HttpClient.
 */
package app.networking

class ProgressDispatcher(private val tracker: HttpClient) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        tracker.listeners.forEach {
            it.onProgress(progress)
        }
    }
}
