/*
 * Fetches one Discogs artist by id and parses the JSON body into TrackMetadata. JSON errors become
 * ParsingException, other parse failures become UnknownException, and an error response ends in
 * IOException.
 */
package discogs

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import discogs.model.TrackMetadata
import app.networking.NetworkException
import org.json.JSONException

class GetArtistCall(
    private val artistId: Long,
    private val context: Context,
) {
    suspend fun execute(): TrackMetadata {
        val url = "${DiscogsRequests.baseUrl()}/artists/$artistId"
        return withContext(Dispatchers.IO) {
            val response = DiscogsRequests.request(context, url)
            // The response is closed on both branches: by finally after parsing, or directly
            // before yielding null, which the elvis below turns into IOException.
            if (!response.isError()) {
                try {
                    TrackMetadata.parse(response.readJson())
                } catch (e: JSONException) {
                    throw NetworkException.ParsingException(e)
                } catch (e: Exception) {
                    throw NetworkException.UnknownException(e)
                } finally {
                    response.close()
                }
            } else {
                response.close()
                null
            }
        } ?: throw IOException() // unsuccessful response or nothing parsed
    }
}
