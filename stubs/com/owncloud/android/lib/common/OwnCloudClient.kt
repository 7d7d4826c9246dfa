// Stand-in for the Nextcloud/ownCloud Android library (com.owncloud.android.lib.common
// OwnCloudClient and OwnCloudClientFactory), which is not served: an OkHttp client for one server
// that sends the credentials applied to it.
package com.owncloud.android.lib.common

import android.content.Context
import android.net.Uri
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class OwnCloudClient(val baseUri: Uri, private val followRedirects: Boolean) {

    private var credentials: OwnCloudCredentials? = null

    /** Set by [OwnCloudCredentials.applyTo]. */
    internal var authHeader: String? = null

    /** The user whose files are under remote.php/dav/files/. */
    var userId: String? = null

    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(followRedirects)
            .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                val header = authHeader
                if (header == null || request.header("Authorization") != null) {
                    chain.proceed(request)
                } else {
                    chain.proceed(request.newBuilder().header("Authorization", header).build())
                }
            }
            .build()
    }

    fun getCredentials(): OwnCloudCredentials? = credentials

    fun setCredentials(credentials: OwnCloudCredentials?) {
        this.credentials = credentials
        if (credentials != null) {
            credentials.applyTo(this)
        } else {
            authHeader = null
        }
    }

    fun clearCredentials() {
        setCredentials(null)
    }

    /** The user's files root: baseUri/remote.php/dav/files/userId. */
    fun getFilesDavUri(): Uri = baseUri.buildUpon()
        .appendEncodedPath("remote.php/dav/files")
        .appendPath(userId ?: credentials?.getUsername() ?: "")
        .build()

    /** The URL of [path] (a remote path such as "/Music/a.mp3") under [getFilesDavUri]. */
    fun getFilesDavUri(path: String): String =
        getFilesDavUri().toString() + Uri.encode(if (path.startsWith("/")) path else "/$path", "/")

    companion object {
        private const val DEFAULT_TIMEOUT_SECONDS = 60L
    }
}

object OwnCloudClientFactory {
    @JvmStatic
    fun createOwnCloudClient(uri: Uri, context: Context, followRedirects: Boolean): OwnCloudClient =
        OwnCloudClient(uri, followRedirects)
}
