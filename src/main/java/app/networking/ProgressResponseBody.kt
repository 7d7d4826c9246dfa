/*
 * Reports download progress while a response body is read: the interceptor replaces each body with
 * a ProgressResponseBody whose source counts bytes, and update turns those counts into a
 * percentage for the dispatcher.
 */
package app.networking

import app.progress.ProgressListener
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.buffer

class ProgressResponseBody(
    val delegate: ResponseBody,
    val progressListener: ProgressListener,
) : ResponseBody() {
    override fun contentLength(): Long = delegate.contentLength()

    override fun contentType(): MediaType? = delegate.contentType()

    override fun source(): BufferedSource =
        ProgressSource(delegate.source(), this).buffer()

    class ProgressInterceptor(private val dispatcher: ProgressDispatcher) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            val body = response.body?.let {
                ProgressResponseBody(it, ProgressListener(::update))
            }
            return response.newBuilder().body(body).build()
        }

        // Reports progress in percent, or -1 when the length is unknown.
        private fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
            // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
            // 51200/2048 = 25, not 0; an empty body reports 100 instead of dividing by zero.
            dispatcher(
                if (contentLength < 0) {
                    -1
                } else if (contentLength == 0L) {
                    100
                } else {
                    ((100 * bytesRead) / contentLength).toInt()
                }
            )
        }
    }
}
