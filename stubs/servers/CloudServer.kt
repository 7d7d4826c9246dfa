package servers

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.InputStream
import java.util.zip.GZIPInputStream
import org.json.JSONObject

/**
 * Base of the replacement servers for the cloud sources (no such service can be reached here):
 * a small HTTP server on 127.0.0.1 that keeps its files in [root] and refuses a request whose
 * bearer token is not [token]. Each subclass answers only the calls its source makes.
 */
abstract class CloudServer(val root: File, var token: String) : NanoHTTPD("127.0.0.1", 0) {
    /** http://127.0.0.1:PORT/ once started. */
    val url: String get() = "http://127.0.0.1:$listeningPort/"

    fun begin(): CloudServer = apply { root.mkdirs(); start(SOCKET_READ_TIMEOUT, false) }

    final override fun serve(session: IHTTPSession): Response = try {
        val auth = session.headers["authorization"]?.substringAfter(' ')
        if (auth != token && !isOpen(session)) refused(session) else answer(session, body(session))
    } catch (e: NoSuchFileException) {
        json(Response.Status.NOT_FOUND, error(404, "not found: ${e.file}"))
    } catch (e: Exception) {
        json(Response.Status.INTERNAL_ERROR, error(500, e.toString()))
    }

    abstract fun answer(session: IHTTPSession, body: ByteArray): Response

    /** Calls that carry no token (a temporary link does). */
    open fun isOpen(session: IHTTPSession) = false

    open fun refused(session: IHTTPSession): Response = json(Response.Status.UNAUTHORIZED, error(401, "Invalid Credentials"))

    open fun error(code: Int, message: String): JSONObject =
        JSONObject().put("error", JSONObject().put("code", code).put("message", message))

    fun json(status: Response.IStatus, body: JSONObject): Response =
        newFixedLengthResponse(status, "application/json; charset=UTF-8", body.toString())

    fun json(body: JSONObject) = json(Response.Status.OK, body)

    /** The request body, gunzipped and de-chunked as sent. */
    private fun body(session: IHTTPSession): ByteArray {
        val input = session.inputStream
        var bytes = if (session.headers["transfer-encoding"] == "chunked") dechunk(input)
        else input.readNBytes(session.headers["content-length"]?.toInt() ?: 0)
        if (session.headers["content-encoding"] == "gzip" && bytes.isNotEmpty()) bytes = GZIPInputStream(bytes.inputStream()).readBytes()
        return bytes
    }

    private fun dechunk(input: InputStream): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        while (true) {
            val size = line(input).substringBefore(';').trim().toInt(16)
            if (size == 0) { line(input); return out.toByteArray() }
            out.write(input.readNBytes(size)); line(input)
        }
    }

    private fun line(input: InputStream) = buildString {
        while (true) { val c = input.read(); if (c < 0 || c == '\n'.code) break; if (c != '\r'.code) append(c.toChar()) }
    }

    /** The bytes of [file] that a Range header asks for (206), or all of them (200). */
    fun media(file: File, range: String?, mime: String = "application/octet-stream"): Response {
        if (!file.isFile) throw NoSuchFileException(file)
        val length = file.length()
        val match = range?.let { Regex("bytes=(\\d*)-(\\d*)").find(it) }
            ?: return newFixedLengthResponse(Response.Status.OK, mime, file.inputStream(), length).also { it.addHeader("Accept-Ranges", "bytes") }
        val start = match.groupValues[1].toLongOrNull() ?: 0
        val end = minOf(match.groupValues[2].toLongOrNull() ?: (length - 1), length - 1)
        val input = file.inputStream().apply { skip(start) }
        return newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, input, end - start + 1)
            .also { it.addHeader("Content-Range", "bytes $start-$end/$length") }
    }
}
