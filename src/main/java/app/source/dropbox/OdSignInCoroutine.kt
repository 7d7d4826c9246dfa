/*
 * Starts an interactive OneDrive sign-in while a loading dialog is shown. It creates the
 * single-account client once and caches it in OneDriveSource.accountClient, signs any previous
 * account out, then hands OdAuthCallback to the sign-in request. That callback closes the dialog,
 * except when client creation fails; in that case this code closes the dialog itself and returns.
 */
package app.source.dropbox

import android.content.Context
import app.ui.songs.BaseActivity
import app.util.Logger2
import com.garrilin.R
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.SignInParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OdSignInCoroutine(
    private val activity: BaseActivity,
    private val context: Context?,
    private val accountType: Int,
    private val callback: OdAuthCallback
) {
    suspend fun signIn() {
        activity.showLoadingDialog()
        // Client creation runs on IO, and any failure is logged and turned into null.
        val client = withContext(Dispatchers.IO) {
            try {
                if (OneDriveSource.accountClient == null) {
                    OneDriveSource.accountClient = PublicClientApplication.createSingleAccountPublicClientApplication(
                        activity.applicationContext,
                        R.raw.auth_config_od_account
                    )
                }
                OneDriveSource.accountClient!!
            } catch (e: Exception) {
                Logger2.logError("ODSource", e)
                null
            }
        }
        if (client == null) {
            activity.dismissLoadingDialog()
            return
        }
        withContext(Dispatchers.IO) {
            // context must be non-null here, or this throws. A single-account client signs the
            // previous account out before a new sign-in.
            SignOutCoroutine(context!!, client).run()
        }
        val params = SignInParameters.builder()
            .withActivity(activity)
            .withLoginHint(null)
            .withScopes(
                (
                    if (accountType == 1) {
                        arrayOf("user.read", "Files.ReadWrite.All")
                    } else {
                        arrayOf("user.read", "Files.Read.All")
                    }
                ).toList()
            )
            .withCallback(callback)
            .build()
        // Returns before sign-in finishes; the outcome arrives through the callback.
        client.signIn(params)
    }
}
