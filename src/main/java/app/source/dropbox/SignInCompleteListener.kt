/*
 * When a Google sign-in client task completes, this starts the client's sign-in intent through the
 * activity and passes the result to a callback that writes into the given LiveData.
 */
package app.source.dropbox

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import app.ui.songs.BaseActivity
import app.ui.songs.GoogleSignInCallback
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class SignInCompleteListener(
        private val activity: BaseActivity, private val signInClient: GoogleSignInClient,
        private val resultLiveData: MutableLiveData<Any?>) : OnCompleteListener<GoogleSignInAccount> {

    override fun onComplete(task: Task<GoogleSignInAccount>) {
        // This runs whether the task succeeded or failed, because the task's result is never read.
        val intent: Intent = signInClient.signInIntent
        activity.launchActivityForResult(intent, GoogleSignInCallback(resultLiveData))
    }
}
