package app.source.dropbox

import androidx.lifecycle.MutableLiveData
import app.source.CloudSource.CloudLoginResult
import app.ui.songs.BaseActivity
import com.google.android.gms.common.api.Scope
import com.google.api.services.drive.DriveScopes

/**
 * Signs in to Google with the Drive scope of the chosen access type (1 reads and changes, any
 * other only reads). The sign-in posts the Google account, or null when it failed; on success the
 * access type is stored (which also marks the source signed in) and the account is reported.
 */
class DriveResultCallback(
    private val activity: BaseActivity,
    private val result: MutableLiveData<CloudLoginResult>
) : AccessTypeCallback {

    override fun onAccessTypeChosen(accessType: Int) {
        val scope = Scope(if (accessType == 1) DriveScopes.DRIVE else DriveScopes.DRIVE_READONLY)
        val signIn = GoogleDriveSource.signInWithScopes(activity, scope, false)
        signIn.observe(activity) { account ->
            if (account != null) {
                GoogleDriveSource.prefs.setFilesAccessType(accessType, activity)
                result.value = CloudLoginResult(true, GoogleDriveSource.getAccount(activity), null)
            } else {
                result.value = CloudLoginResult(false, null, null)
            }
        }
    }

    override fun onCancelled() {
        result.value = CloudLoginResult(false, null, null)
    }
}
