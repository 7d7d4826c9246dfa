/*
 * Serves three roles, chosen by which interface method runs. onActivityResult turns the Intent
 * returned by the sign-in activity into an already-completed Task. It then attaches a fresh
 * GoogleSignInCallback and a GoogleDriveFailureListener that share the same LiveData, so success
 * stores the account there and failure goes to the other listener. onRefresh stops the
 * pull-to-refresh spinner and enqueues a file sync. onSuccess only writes its argument into the
 * LiveData.
 */
package app.ui.songs

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.ApiExceptionUtil
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import app.source.dropbox.GoogleDriveFailureListener
import com.garrilin.source.sync.FileSyncService

/**
 * The owner's type depends on the entry point: MutableLiveData for activity results and
 * onSuccess, AdListFragment for refresh.
 */
class GoogleSignInCallback(private val owner: Any?) : SwipeRefreshLayout.OnRefreshListener,
    OnSuccessListener<Any?>, ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        @Suppress("UNCHECKED_CAST")
        val liveData = owner as MutableLiveData<Any?>
        val intent = result.data
        // Build the sign-in result from the extras the sign-in activity returned.
        val signInResult: GoogleSignInResult
        // When no Intent comes back, the result is an internal error with no account.
        if (intent == null) {
            signInResult = GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR)
        } else {
            val status = intent.getParcelableExtra<Status>("googleSignInStatus")
            val account = intent.getParcelableExtra<GoogleSignInAccount>("googleSignInAccount")
            // The account extra alone decides success. The status extra is read only when the
            // account is absent, and internal error is used if that extra is missing too.
            signInResult = if (account == null) {
                GoogleSignInResult(null, status ?: Status.RESULT_INTERNAL_ERROR)
            } else {
                GoogleSignInResult(account, Status.RESULT_SUCCESS)
            }
        }
        val status = signInResult.status
        val account = signInResult.signInAccount
        // Success needs both a success status and an account. Tasks.forResult and
        // Tasks.forException give tasks that are already complete, so the listeners attached below
        // fire with this outcome.
        val task: Task<GoogleSignInAccount> = if (status.isSuccess && account != null) {
            Tasks.forResult(account)
        } else {
            Tasks.forException(ApiExceptionUtil.fromStatus(status))
        }
        task.addOnSuccessListener(GoogleSignInCallback(liveData))
            .addOnFailureListener(GoogleDriveFailureListener(liveData))
    }

    override fun onRefresh() {
        val fragment = owner as AdListFragment
        val binding = fragment.adBinding!!
        // The spinner is hidden right away, before the sync is even enqueued, rather than when the
        // sync finishes.
        binding.swipeRefresh.isRefreshing = false
        FileSyncService.Launcher.enqueueById(fragment.context, null, false)
    }

    override fun onSuccess(p0: Any?) {
        // The signed-in account becomes the live data's value.
        @Suppress("UNCHECKED_CAST")
        (owner as MutableLiveData<Any?>).value = p0
    }
}
