package app.source.dropbox

import androidx.lifecycle.MutableLiveData
import app.ui.songs.BaseActivity

/**
 * Gets whether the signed-in account holds the Drive app-data scope (true) or the request failed;
 * true marks the app-data folder as connected. The outcome goes to result.
 */
class SignInStatusCallback(
    private val activity: BaseActivity,
    private val result: MutableLiveData<Boolean>
) : (Any?) -> Unit {
    override fun invoke(granted: Any?) {
        val connected = granted == true
        if (connected) {
            GoogleDriveSource.prefs.putBoolean(activity, "app_data_connected", true)
        }
        result.value = connected
    }
}
