/*
 * Receives the outcome of an interactive OneDrive sign-in started by OdSignInCoroutine. On success
 * it stores the access type and authentication result in OneDriveSource's shared state, then
 * publishes a successful CloudLoginResult. Cancel and error only close the loading dialog, so
 * observers of resultLiveData receive nothing in those cases.
 */
package app.source.dropbox

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.source.CloudSource
import app.ui.songs.BaseActivity
import app.util.Logger2
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.launch

class OdAuthCallback(
    private val accountType: Int,
    private val activity: BaseActivity,
    private val context: Context?,
    private val resultLiveData: MutableLiveData<CloudSource.CloudLoginResult>
) : AuthenticationCallback {
    override fun onCancel() {
        activity.dismissLoadingDialog()
    }

    override fun onError(exception: MsalException?) {
        exception?.let {
            Logger2.logError("ODSource", it)
        }
        activity.dismissLoadingDialog()
    }

    override fun onSuccess(result: IAuthenticationResult) {
        // Throws if context is null, before any result is stored.
        OneDriveSource.prefs.setFilesAccessType(accountType, context!!)
        OneDriveSource.authResult = result
        // Setting LiveData.value needs the main thread, which lifecycleScope provides.
        activity.lifecycleScope.launch {
            val result = CloudSource.CloudLoginResult(
                success = true,
                account = null,
                message = null
            )
            resultLiveData.value = result
            activity.dismissLoadingDialog()
        }
    }
}
