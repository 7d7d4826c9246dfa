package app.source.dropbox

import android.content.Context
import app.ui.songs.BaseActivity
import app.util.Logger2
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
        val client = withContext(Dispatchers.IO) {
            try {
                // The client is created once, cached on ODSource and reused by later sign-ins. Its
                // synchronous creation is kept off the main thread.
                if (ODSource.accountClient == null) {
                    ODSource.accountClient = PublicClientApplication.createSingleAccountPublicClientApplication(
                        activity.applicationContext,
                        R.raw.auth_config_od_account
                    )
                }
                ODSource.accountClient!!
            } catch (e: Exception) {
                Logger2.logError("ODSource", e)
                null
            }
        }
        // If creation failed, only the dialog is closed. No sign-in is attempted and the callback
        // is never invoked.
        if (client == null) {
            activity.dismissLoadingDialog()
            return
        }
        withContext(Dispatchers.IO) {
            // context must be non-null here, or this throws.
            CastHelper(context!!, client)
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
        client.signIn(params)
    }
}
