/*
 * Checks ownCloud credentials by reading the server root with the source's client. The check maps
 * the outcome to a login result and disconnects the client on any failure.
 */
package app.source.dropbox

import android.content.Context
import app.source.CloudSource
import app.source.SourceException
import com.owncloud.android.lib.resources.files.ReadFileRemoteOperation
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garrilin.R
import java.util.concurrent.CancellationException

class OwnCloudValidateCredentials(
    private val source: BaseOwnCloud,
    private val context: Context
) {
    suspend fun validate(): CloudSource.CloudLoginResult {
        var loginResult: CloudSource.CloudLoginResult? = null
        try {
            val client = source.getClient(context)
            // Reading "/" is enough to show that the server answers and accepts the credentials.
            val result = ReadFileRemoteOperation("/")
                .execute(client)
            if (!result.isSuccess()) {
                // A 401 sets the auth-failed result before the throw, and the catch block keeps
                // it. Any other failing status leaves loginResult null.
                if (result.getHttpCode() == 401) {
                    loginResult = CloudSource.CloudLoginResult(false, null, context.getString(R.string.login_auth_failed))
                }
                throw SourceException.HttpStatusException(result.getHttpCode(), result.getException())
            }
            loginResult = CloudSource.CloudLoginResult(true, null, null)
        } catch (e: java.lang.Exception) {
            if (e is CancellationException) throw e
            try {
                // Coroutine cancellation is not sent to Crashlytics.
                if (e !is CancellationException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } catch (e: Exception) {
                // ignore errors from logging
            }
        }
        // A null result covers any failure other than a 401, such as a bad host or status 500. It
        // becomes the "server not found" message with the stored URL.
        val result = loginResult ?: CloudSource.CloudLoginResult(
            false, null, context.getString(
                R.string.login_server_not_found,
                source.credentials.getServerUrl(context)
            )
        )
        if (!result.success) {
            source.disconnectClient()
        }
        return result
    }
}
