/*
 * Runs one page of a Discogs database search and parses it into ArtistSearchResult, rethrowing
 * failures as NetworkException subclasses. Only the request itself switches to IO, so reading and
 * parsing the body run on the caller's dispatcher.
 */
package discogs

import android.content.Context
import java.io.IOException
import discogs.model.ArtistSearchResult
import app.networking.NetworkException
import org.json.JSONException

class SearchCall(
    private val perPage: Int,
    private val query: String,
    private val type: String?,
    private val context: Context,
) {
    suspend fun execute(): ArtistSearchResult {
        // Page is fixed at 1. For example, perPage 20, query "x" and type null send page=1,
        // per_page=20 and q=x with no type parameter.
        val params = mutableMapOf<String, Any>(
            "page" to 1,
            "per_page" to perPage,
            "q" to query,
        )
        if (type != null) {
            params["type"] = type
        }

        val response = DiscogsRequests.request(context, "${DiscogsRequests.baseUrl()}/database/search", params)
        val result = try {
            if (response.isError()) {
                throw NetworkException.MessageException("Invalid response code ${response.response.code}! Please try again after some time!!", null)
            }
            ArtistSearchResult.parse(response.readJson())
        } catch (e: JSONException) {
            throw NetworkException.ParsingException(e)
        } catch (e: Exception) {
            // also wraps the invalid response code error above
            throw NetworkException.UnknownException(e)
        } finally {
            // Closing in finally releases the response whether parsing succeeds or any exception
            // is rethrown.
            response.close()
        }
        return result ?: throw IOException()
    }
}
