package app.source.dropbox

import androidx.lifecycle.MutableLiveData
import app.ui.songs.BaseActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope

/**
 * Gets the account of a Drive sign-in for backups (null on failure). Drive's app-data folder counts
 * as connected once the account holds the app-data scope; the outcome goes to result.
 */
class AppDataSignInCallback(
    private val activity: BaseActivity,
    private val result: MutableLiveData<Boolean>
) : (Any?) -> Unit {
    override fun invoke(account: Any?) {
        val connected = account is GoogleSignInAccount &&
                GoogleSignIn.hasPermissions(account, Scope("https://www.googleapis.com/auth/drive.appdata"))
        if (connected) {
            GoogleDriveSource.prefs.putBoolean(activity, "app_data_connected", true)
        }
        result.value = connected
    }
}
