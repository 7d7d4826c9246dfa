package app.networking

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Plain HTTP calls over one shared OkHttp client; the response comes back unread in an
 * [SPHttpResponse], which the caller closes. Blocking: call it off the main thread.
 */
object HttpClient {

    enum class HttpMethod { GET, POST, PUT, DELETE }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun get(context: Context, url: String, headers: Map<String, String>?): SPHttpResponse =
        request(context, url, HttpMethod.GET, headers, null)

    /**
     * A connection failure is thrown as [NetworkException.ConnectionException]; an error status is
     * not thrown (see [SPHttpResponse.isError]).
     */
    @JvmStatic
    fun request(
        context: Context,
        url: String,
        method: HttpMethod,
        headers: Map<String, String>?,
        body: RequestBody?
    ): SPHttpResponse {
        val builder = Request.Builder().url(url)
        headers?.forEach { (name, value) -> builder.header(name, value) }
        when (method) {
            HttpMethod.GET -> builder.get()
            HttpMethod.POST -> builder.post(body ?: ByteArray(0).toRequestBody(null))
            HttpMethod.PUT -> builder.put(body ?: ByteArray(0).toRequestBody(null))
            HttpMethod.DELETE -> builder.delete(body)
        }
        try {
            return SPHttpResponse(client.newCall(builder.build()).execute())
        } catch (e: IOException) {
            throw NetworkException.ConnectionException(e)
        }
    }
}
