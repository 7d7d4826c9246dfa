package app.source.dropbox

import androidx.lifecycle.MutableLiveData
import app.source.CloudSource.CloudLoginResult
import app.ui.songs.BaseActivity
import com.dropbox.core.android.Auth
import com.garrilin.R

/**
 * Starts the Dropbox sign-in (OAuth with PKCE, in the browser or the Dropbox app) with the scopes
 * of the chosen access type; [SignInObserver] picks up the result when the activity resumes.
 */
class AuthCallback(
    private val activity: BaseActivity,
    private val result: MutableLiveData<CloudLoginResult>
) : AccessTypeCallback {

    override fun onAccessTypeChosen(accessType: Int) {
        val scopes = mutableListOf("account_info.read", "files.metadata.read", "files.content.read")
        if (accessType == 1) {
            scopes.add("files.metadata.write")
            scopes.add("files.content.write")
        }
        activity.lifecycle.addObserver(
            SignInObserver(accessType, activity, activity.applicationContext, result)
        )
        Auth.startOAuth2PKCE(
            activity,
            activity.getString(R.string.dropbox_app_key),
            DropboxSource.getDropboxClient(),
            scopes
        )
    }

    override fun onCancelled() {
        result.value = CloudLoginResult(false, null, null)
    }
}
