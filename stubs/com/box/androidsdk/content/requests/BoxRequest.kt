// Stand-in for the Box Android Content SDK's requests (BoxRequest, BoxResponse, BoxRequestsFile,
// BoxRequestsFolder, BoxRequestsEvent); the SDK is not served. Each request is one plain HTTP call
// with the session's bearer token.
package com.box.androidsdk.content.requests

import com.box.androidsdk.content.BoxException
import com.box.androidsdk.content.listeners.ProgressListener
import com.box.androidsdk.content.models.BoxFile
import com.box.androidsdk.content.models.BoxFolder
import com.box.androidsdk.content.models.BoxIteratorEvents
import com.box.androidsdk.content.models.BoxIteratorItems
import com.box.androidsdk.content.models.BoxSession
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class BoxResponse<E>(private val result: E?, private val exception: Exception?) {
    fun getResult(): E? = result

    fun getException(): Exception? = exception

    fun isSuccess(): Boolean = exception == null
}

abstract class BoxRequest<T>(
    protected val url: String,
    protected val session: BoxSession,
    protected val method: String = "GET"
) {
    protected val queryMap = LinkedHashMap<String, String>()

    fun setFields(vararg fields: String) = apply { queryMap["fields"] = fields.joinToString(",") }

    protected open fun body(): Any? = null

    protected open fun output(): OutputStream? = null

    protected open fun progressListener(): ProgressListener? = null

    protected abstract fun parse(json: JSONObject?): T

    @Throws(BoxException::class)
    fun send(): T {
        // There is no refresh and retry on a 401 reply: the BoxException carrying that code goes
        // straight to the caller, while the SDK's request handling refreshes the session and sends
        // the request again.
        val token = session.getAuthInfo()?.accessToken()
        val body = body()
        val total = if (body is InputStream) body.available().toLong() else 0L
        return parse(execute(session, method, url, queryMap, body, token, output(), progressListener(), total))
    }

    companion object {
        /**
         * Sends one request; [body] is a JSONObject (sent as JSON) or an InputStream (sent as the
         * file of a multipart upload). A reply body goes to [output] when given, else it is read
         * as JSON (null when empty).
         */
        @JvmStatic
        fun execute(
            session: BoxSession,
            method: String,
            url: String,
            query: Map<String, String>,
            body: Any?,
            token: String?,
            output: OutputStream? = null,
            listener: ProgressListener? = null,
            totalBytes: Long = 0
        ): JSONObject? {
            val queryString = query.entries.joinToString("&") {
                "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}"
            }
            val fullUrl = if (queryString.isEmpty()) url else "$url?$queryString"
            try {
                val connection = URL(fullUrl).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = method
                    if (token != null) {
                        connection.setRequestProperty("Authorization", "Bearer $token")
                    }
                    when (body) {
                        is JSONObject -> {
                            connection.doOutput = true
                            connection.setRequestProperty("Content-Type", "application/json")
                            connection.outputStream.use { it.write(body.toString().toByteArray()) }
                        }

                        is InputStream -> {
                            val boundary = "box-stand-in-boundary"
                            connection.doOutput = true
                            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                            connection.outputStream.use { out ->
                                out.write(
                                    ("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n" +
                                        "Content-Type: application/octet-stream\r\n\r\n").toByteArray()
                                )
                                val buffer = ByteArray(8192)
                                var sent = 0L
                                while (true) {
                                    val count = body.read(buffer)
                                    if (count < 0) break
                                    out.write(buffer, 0, count)
                                    sent += count
                                    listener?.onProgressChanged(sent, totalBytes)
                                }
                                out.write("\r\n--$boundary--\r\n".toByteArray())
                            }
                        }
                    }
                    val code = connection.responseCode
                    if (code !in 200..299) {
                        val message = connection.errorStream?.use { String(it.readBytes()) }
                        throw BoxException(message ?: "HTTP $code", code)
                    }
                    return connection.inputStream.use { input ->
                        if (output != null) {
                            input.copyTo(output)
                            null
                        } else {
                            val text = String(input.readBytes())
                            if (text.isBlank()) null else JSONObject(text)
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                throw BoxException(e.message, 0, e)
            }
        }
    }
}

class BoxRequestsFolder {
    class GetFolderItems(val id: String, url: String, session: BoxSession) : BoxRequest<BoxIteratorItems>(url, session) {
        fun setOffset(offset: Int) = apply { queryMap["offset"] = offset.toString() }

        fun setLimit(limit: Int) = apply { queryMap["limit"] = limit.toString() }

        override fun parse(json: JSONObject?) = BoxIteratorItems(json ?: JSONObject())
    }

    class GetFolderInfo(val id: String, url: String, session: BoxSession) : BoxRequest<BoxFolder>(url, session) {
        override fun parse(json: JSONObject?) = BoxFolder(json ?: JSONObject())
    }
}

class BoxRequestsFile {
    class GetFileInfo(val id: String, url: String, session: BoxSession) : BoxRequest<BoxFile>(url, session) {
        override fun parse(json: JSONObject?) = BoxFile(json ?: JSONObject())
    }

    class DeleteFile(val id: String, url: String, session: BoxSession) : BoxRequest<Unit>(url, session, "DELETE") {
        override fun parse(json: JSONObject?) = Unit
    }

    class UpdateFile(val id: String, url: String, session: BoxSession) : BoxRequest<BoxFile>(url, session, "PUT") {
        private val changes = JSONObject()

        fun setName(name: String) = apply { changes.put("name", name) }

        override fun body(): Any = changes

        override fun parse(json: JSONObject?) = BoxFile(json ?: JSONObject())
    }

    class DownloadThumbnail(
        val id: String,
        private val outputStream: OutputStream,
        url: String,
        session: BoxSession
    ) : BoxRequest<Unit>(url, session) {
        enum class Format(val extension: String) { JPG("jpg"), PNG("png") }

        private var format = Format.JPG

        fun setFormat(format: Format) = apply { this.format = format }

        fun setMinSize(size: Int) = apply {
            queryMap["min_width"] = size.toString()
            queryMap["min_height"] = size.toString()
        }

        override fun output(): OutputStream = outputStream

        override fun parse(json: JSONObject?) = Unit

        companion object {
            const val SIZE_256 = 256
            const val SIZE_320 = 320
        }
    }

    class UploadNewVersion(
        private val stream: InputStream,
        url: String,
        session: BoxSession
    ) : BoxRequest<BoxFile>(url, session, "POST") {
        private var listener: ProgressListener? = null

        fun setProgressListener(listener: ProgressListener?) = apply { this.listener = listener }

        override fun body(): Any = stream

        override fun progressListener(): ProgressListener? = listener

        override fun parse(json: JSONObject?): BoxFile {
            val entry = json?.optJSONArray("entries")?.optJSONObject(0)
            return BoxFile(entry ?: json ?: JSONObject())
        }
    }
}

class BoxRequestsEvent {
    class GetUserEvents(session: BoxSession, url: String) : BoxRequest<BoxIteratorEvents>(url, session) {
        fun setStreamPosition(position: Long) = apply { queryMap["stream_position"] = position.toString() }

        fun setStreamType(type: String) = apply { queryMap["stream_type"] = type }

        override fun parse(json: JSONObject?) = BoxIteratorEvents(json ?: JSONObject())

        companion object {
            const val STREAM_TYPE_CHANGES = "changes"
        }
    }
}
