/*
 * Waits on an activity's lifecycle until Dropbox authentication has left AuthActivity.result set,
 * then on resume loads the account on the IO dispatcher behind a loading dialog. If an account
 * comes back, it saves the files access type for sourceId. It always posts a CloudLoginResult to
 * result and then unregisters itself.
 */
package app.source.dropbox

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.ui.songs.BaseActivity
import com.dropbox.core.android.AuthActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.source.CloudSource

class SignInObserver(val sourceId: Int, val source: BaseActivity, val context: Context, val result: MutableLiveData<CloudSource.CloudLoginResult>): DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {
        // Only act once the Dropbox auth activity has left a result behind
        if (AuthActivity.result != null) {
            owner.lifecycleScope.launch {
                source.showLoadingDialog()
                // A null account counts as a failed sign-in, so status is false and no access type
                // is saved.
                val cred = withContext(Dispatchers.IO) { DropboxSource.getAccount(context) }
                val status = cred != null
                if (status) {
                    DropboxSource.prefs.setFilesAccessType(sourceId, context)
                }
                result.value = CloudSource.CloudLoginResult(status, cred, null)
                source.dismissLoadingDialog()
            }
            // Removal happens right after launch rather than inside the coroutine, so a later
            // resume cannot start a second lookup while this one is still running.
            owner.lifecycle.removeObserver(this)
        }
    }

    override fun onPause(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}
}
