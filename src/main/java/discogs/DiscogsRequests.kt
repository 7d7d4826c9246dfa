package discogs

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.networking.HttpClient
import app.networking.SPHttpResponse

internal object DiscogsRequests {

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
            // Caller parameters are appended after the credentials, each value via toString; a
            // null map adds none. appendQueryParameter encodes every value.
            query?.forEach { (key, value) ->
                uriBuilder.appendQueryParameter(key, value.toString())
            }
            val uri = uriBuilder.build()
            HttpClient.get(context, uri.toString(), null)
        }
    }
}
