/*
 * Captures a client, context, URL, headers and body so that a later call sends them through
 * HttpClient.send with the GET method and wraps the result in an SPHttpResponse.
 */
package app.networking

import android.content.Context
import okhttp3.RequestBody

class SPHttpRequestLambda(
    private val client: HttpClient,
    private val context: Context,
    private val url: String,
    private val headers: Map<String, String>?,
    private val body: RequestBody?
) {
    operator fun invoke() = SPHttpResponse(
        client.send(
            context,
            url,
            HttpClient.HttpMethod.GET,
            headers,
            body
        )
    )
}
