/*
 * Receives the values from the WebDAV login form, stores them and checks them against the server.
 * Only after that does it publish the result to the login LiveData.
 */
package app.source.dropbox

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.ui.songs.BaseActivity
import app.source.CloudSource
import kotlinx.coroutines.launch
import source.util.SourceListener

class WebDavSignInCallback(
    private val source: BaseWebDav,
    private val context: Context,
    private val owner: BaseActivity,
    private val data: MutableLiveData<CloudSource.CloudLoginResult>
) : SourceListener {
    override fun onEvent(url: String, username: String, password: String?) {
        source.credentials.setServerUrl(
            context,
            url.trim().trimEnd('/')
        )
        source.credentials.setUsername(context, username)
        source.credentials.setPassword(context, password)
        source.prefs.setFilesAccessType(1, context)

        // The check runs in the activity's lifecycle scope and stops if the activity is destroyed.
        // On failure, signOut wipes the credentials just saved before the result is posted.
        owner.lifecycleScope.launch {
            owner.showLoadingDialog()
            val result = source.validateCredentials(context)
            if (!result.success) {
                source.signOut(context)
            }
            data.value = result
            owner.dismissLoadingDialog()
        }
    }
}
