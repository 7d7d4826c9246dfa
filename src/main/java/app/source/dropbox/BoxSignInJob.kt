/*
 * Runs the Box login for an activity, handing it the LiveData for the result.
 */
package app.source.dropbox

import app.ui.songs.BaseActivity
import androidx.lifecycle.MutableLiveData
import app.util.Logger2
import app.source.CloudSource

class BoxSignInJob(
    private val owner: BaseActivity,
    private val data: MutableLiveData<CloudSource.CloudLoginResult>
) {
    suspend fun run() {
        // Any exception is logged under the BoxSource tag and swallowed, so callers never see the
        // failure.
        try {
            BoxSource.login(owner, data)
        } catch (e: Exception) {
            Logger2.logError("BoxSource", e)
        }
    }
}
