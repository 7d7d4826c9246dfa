/*
 * Builds and sends Discogs API GET requests on the IO dispatcher. baseUrl picks the host, and
 * request adds the credential parameters and any caller query to a URL before handing it to
 * HttpClient.
 */
package discogs

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.networking.HttpClient
import app.networking.SPHttpResponse
import app.util.SettingsStore

internal object DiscogsRequests {

    /** Discogs' API host, unless the preferences name another (discogs_api_url). */
    fun baseUrl(): String =
        SettingsStore.preferences?.getString("discogs_api_url", null) ?: "https://api.discogs.com"

    suspend fun request(
        context: Context,
        url: String,
        query: Map<String, Any>? = null,
    ): SPHttpResponse {
        return withContext(Dispatchers.IO) {
            val uriBuilder = Uri.parse(url).buildUpon()
            // Discogs API credentials are sent as query parameters
            uriBuilder.appendQueryParameter("key", "YOUR_DISCOGS_KEY")
            uriBuilder.appendQueryParameter("secret", "YOUR_DISCOGS_SECRET")
            // Credentials are appended first, so they come before caller parameters. Each value is
            // sent via toString(), and a caller key that repeats a name adds a second entry rather
            // than replacing the first.
            query?.forEach { (key, value) ->
                uriBuilder.appendQueryParameter(key, value.toString())
            }
            val uri = uriBuilder.build()
            HttpClient.get(context, uri.toString(), null)
        }
    }
}
