package app.networking

import android.content.Context
import okhttp3.RequestBody

class SPHttpRequestLambda(
    private val client: SPHttpClient,
    private val context: Context,
    private val path: String,
    private val params: Map<String, Any?>?,
    private val body: RequestBody?
) {
    /**
     * Always sends a GET, even when a body is given, and wraps the response unread.
     */
    suspend operator fun invoke() = SPHttpResponse(
        client.send(
            context,
            path,
            SPHttpClient.HttpMethod.GET,
            params,
            body
        )
    )
}
