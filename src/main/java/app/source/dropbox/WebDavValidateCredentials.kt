/*
 * Checks the stored WebDAV credentials with a PROPFIND on the server root. The outcome maps to
 * success, auth failure or "server not found", and any failure drops the shared client.
 */
package app.source.dropbox

import android.content.Context
import app.util.Logger2
import app.source.CloudSource
import dav.DavResource
import dav.exception.UnauthorizedException
import dav.property.ResourceType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garrilin.R
import java.util.concurrent.CancellationException

class WebDavValidateCredentials(private val context: Context) {
    suspend fun validate(): CloudSource.CloudLoginResult {
        return (try {
            val client = WebDavSource.instance.getClient(context)
            val url = WebDavSource.instance.buildUrl(context, "/")
            // Depth 0 asks only for the root's resource type, and the empty callback discards the
            // response. Reaching the next line means the request succeeded.
            DavResource(client, url)
                .propfind(0, ResourceType.name) { _, _ -> }
            CloudSource.CloudLoginResult(true, null, null)
        } catch (e: UnauthorizedException) {
            Logger2.logError("WebDAV", e)
            CloudSource.CloudLoginResult(false, null, context.getString(R.string.login_auth_failed))
        } catch (e: java.lang.Exception) {
            if (e is CancellationException) throw e
            try {
                if (e !is CancellationException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } catch (e: Exception) {
                // ignore errors from logging
            }
            // Returning null here sends every failure other than an auth error to the "server not
            // found" result below.
            null
        } ?: CloudSource.CloudLoginResult(
            false, null, context.getString(
                R.string.login_server_not_found,
                WebDavSource.instance.credentials.getServerUrl(context)
            )
        )).apply {
            // After a failed check the shared client is set to null, so it is not reused with
            // rejected settings.
            if (!success) {
                WebDavSource.sharedClient = null
            }
        }
    }
}
