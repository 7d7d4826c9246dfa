/*
 * Wraps an OkHttp Response with helpers that read its body as bytes, a JSONObject or a Gson
 * JsonReader, turning a missing body or malformed JSON into NetworkException subclasses.
 */
package app.networking

import app.util.Logger2
import com.google.gson.stream.JsonReader
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.InputStreamReader

class SPHttpResponse(val response: Response) {
    fun readBytes() = response.body?.bytes() ?: throw NetworkException.UnknownException(null)
    fun readJson() = try {
        response.body?.string()?.let { JSONObject(it) }
    } catch (e: JSONException) {
        null
    } ?: throw NetworkException.ParsingException(null)

    /**
     * A failure while closing is logged here instead of being raised to the caller.
     */
    fun close() {
        try {
            response.close()
        } catch (e: Exception) {
            Logger2.logError("SPHttpResponse", e)
        }
    }

    fun isError() = !response.isSuccessful
    fun newJsonReader() = JsonReader(InputStreamReader(ByteArrayInputStream(readBytes())))
}
