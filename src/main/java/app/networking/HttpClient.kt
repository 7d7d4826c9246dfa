package app.networking

import android.content.Context
import com.garrilin.source.downloader.FileDownloader
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Plain HTTP calls over one shared OkHttp client; the response comes back unread in an
 * [SPHttpResponse], which the caller closes. Blocking: call it off the main thread.
 */
object HttpClient {

    enum class HttpMethod { GET, POST, PUT, DELETE }

    /** Told the percentage read of each response body (-1 when its length is unknown). */
    val listeners = CopyOnWriteArrayList<FileDownloader.ProgressListener>()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addNetworkInterceptor(ProgressResponseBody.ProgressInterceptor(ProgressDispatcher(this)))
            .build()
    }

    @JvmStatic
    fun get(context: Context, url: String, headers: Map<String, String>?): SPHttpResponse =
        SPHttpRequestLambda(this, context, url, headers, null)()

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
    ): SPHttpResponse = SPHttpResponse(send(context, url, method, headers, body))

    fun send(
        context: Context,
        url: String,
        method: HttpMethod,
        headers: Map<String, String>?,
        body: RequestBody?
    ): Response {
        val builder = Request.Builder().url(url)
        headers?.forEach { (name, value) -> builder.header(name, value) }
        when (method) {
            HttpMethod.GET -> builder.get()
            HttpMethod.POST -> builder.post(body ?: ByteArray(0).toRequestBody(null))
            HttpMethod.PUT -> builder.put(body ?: ByteArray(0).toRequestBody(null))
            HttpMethod.DELETE -> builder.delete(body)
        }
        try {
            return client.newCall(builder.build()).execute()
        } catch (e: IOException) {
            throw NetworkException.ConnectionException(e)
        }
    }
}
