// Stand-in for dav4jvm (at.bitfire.dav4jvm.DavResource), which is not served: PROPFIND, PUT,
// MOVE, DELETE and GET on one WebDAV resource over OkHttp, following up to 5 redirects.
package dav

import dav.exception.HttpException
import dav.exception.NotFoundException
import dav.exception.UnauthorizedException
import java.io.StringWriter
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.xmlpull.v1.XmlPullParser

open class DavResource(val httpClient: OkHttpClient, location: HttpUrl) {

    var location: HttpUrl = location

    /**
     * PROPFIND with [depth] (0, 1, or -1 for infinity) for [reqProp]; [callback] gets each
     * response of the Multi-Status answer.
     */
    fun propfind(depth: Int, vararg reqProp: Property.Name, callback: MultiResponseCallback) {
        val body = propfindBody(reqProp)
        followRedirects {
            httpClient.newCall(
                Request.Builder()
                    .url(location)
                    .method("PROPFIND", body.toRequestBody(MIME_XML))
                    .header("Depth", if (depth >= 0) depth.toString() else "infinity")
                    .build()
            ).execute()
        }.use { response ->
            checkResponse(response)
            if (response.code != 207) {
                throw HttpException(response.code, "Expected 207 Multi-Status, got ${response.code}")
            }
            val parser = XmlUtils.newPullParser()
            parser.setInput(response.body!!.charStream())
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.depth == 2 &&
                    parser.namespace == "DAV:" && parser.name == "response"
                ) {
                    Response.parse(parser, location, callback)
                }
                eventType = parser.next()
            }
        }
    }

    fun get(accept: String, callback: (okhttp3.Response) -> Unit) {
        followRedirects {
            httpClient.newCall(
                Request.Builder().get().url(location).header("Accept", accept).build()
            ).execute()
        }.use { response ->
            checkResponse(response)
            callback(response)
        }
    }

    fun put(body: RequestBody, callback: (okhttp3.Response) -> Unit) {
        followRedirects {
            httpClient.newCall(Request.Builder().put(body).url(location).build()).execute()
        }.use { response ->
            checkResponse(response)
            callback(response)
        }
    }

    /**
     * MOVE to [destination]; on success [location] is the new place.
     */
    fun move(destination: HttpUrl, forceOverride: Boolean, callback: (okhttp3.Response) -> Unit) {
        followRedirects {
            val request = Request.Builder()
                .method("MOVE", null)
                .header("Content-Length", "0")
                .header("Destination", destination.toString())
            if (!forceOverride) {
                request.header("Overwrite", "F")
            }
            httpClient.newCall(request.url(location).build()).execute()
        }.use { response ->
            checkResponse(response)
            // a Multi-Status answer to MOVE tells of a partial failure
            if (response.code == 207) {
                throw HttpException(response)
            }
            location = destination
            callback(response)
        }
    }

    fun delete(callback: (okhttp3.Response) -> Unit) {
        followRedirects {
            httpClient.newCall(Request.Builder().delete().url(location).build()).execute()
        }.use { response ->
            checkResponse(response)
            if (response.code == 207) {
                throw HttpException(response)
            }
            callback(response)
        }
    }

    /** Sends the request [sendRequest] builds for [location], following redirects. */
    private fun followRedirects(sendRequest: () -> okhttp3.Response): okhttp3.Response {
        var response = sendRequest()
        for (attempt in 1..MAX_REDIRECTS) {
            if (!response.isRedirect) {
                break
            }
            val target = response.header("Location")?.let { location.resolve(it) }
            if (target == null) {
                break
            }
            response.close()
            location = target
            response = sendRequest()
        }
        return response
    }

    private fun propfindBody(names: Array<out Property.Name>): String {
        val writer = StringWriter()
        val serializer = XmlUtils.newSerializer()
        serializer.setOutput(writer)
        serializer.startDocument("UTF-8", null)
        serializer.setPrefix("", "DAV:")
        serializer.startTag("DAV:", "propfind")
        serializer.startTag("DAV:", "prop")
        for (name in names) {
            serializer.startTag(name.namespace, name.name)
            serializer.endTag(name.namespace, name.name)
        }
        serializer.endTag("DAV:", "prop")
        serializer.endTag("DAV:", "propfind")
        serializer.endDocument()
        return writer.toString()
    }

    companion object {
        const val MAX_REDIRECTS = 5

        private val MIME_XML = "application/xml; charset=utf-8".toMediaType()

        /** Throws an [HttpException] for a response that is not 2xx. */
        @JvmStatic
        fun checkResponse(response: okhttp3.Response) {
            if (response.isSuccessful) {
                return
            }
            // Only 401 and 404 get their own exception classes here, and every other code becomes
            // a plain HttpException. dav4jvm also throws its own subclasses for codes such as 403,
            // 409, 412 and 503.
            throw when (response.code) {
                401 -> UnauthorizedException(response)
                404 -> NotFoundException(response)
                else -> HttpException(response)
            }
        }
    }
}
