/*
 * Fetches one Discogs release by id through DiscogsRequests, passing the Application as the
 * Context, and parses the JSON body into ReleaseMetadata.
 */
package discogs

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import discogs.model.ReleaseMetadata
import app.networking.NetworkException
import org.json.JSONException

class GetReleaseCall(
    private val releaseId: Long,
    private val application: Application,
) {
    suspend fun execute(): ReleaseMetadata {
        val url = "${DiscogsRequests.baseUrl()}/releases/$releaseId"
        return withContext(Dispatchers.IO) {
            val response = DiscogsRequests.request(application, url)
            // JSONException must be caught before the general Exception clause, or parse errors
            // would surface as UnknownException. An error response closes the body and yields
            // null, which becomes IOException below.
            if (!response.isError()) {
                try {
                    ReleaseMetadata.parse(response.readJson())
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
