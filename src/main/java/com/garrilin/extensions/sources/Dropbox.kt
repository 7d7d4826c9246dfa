/*
 * Once the host resumes after the Dropbox auth activity has produced a result, a lifecycle
 * observer fetches the account on the IO dispatcher between showing and hiding progress, saves the
 * account store only when an account came back, and posts a SignInResult to the given LiveData. It
 * removes itself once that work is launched, or on destroy.
 */
package com.garrilin.extensions.sources

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.dropbox.core.android.AuthActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import oe.CloudSource
import oe.DropboxAuth
import xe.ProgressHost

class Dropbox {

    /**
     * Handle the dropbox's activity state on resume
     *
     * @param context
     * @param requestCode
     * @param resultLiveData This [MutableLiveData] will be updated with the sign-in result on resume after the auth flow
     * */
    private class ActivityObserver(
        val authState: ProgressHost,
        val context: Context,
        val requestCode: Int,
        val resultLiveData: MutableLiveData<CloudSource.SignInResult>,
    ) : DefaultLifecycleObserver {

        /**
         * Runs on each resume; while AuthActivity.result is null nothing happens and the observer
         * stays registered.
         */
        override fun onResume(owner: LifecycleOwner) {
            // check if we have resumed from the auth flow
            if (AuthActivity.result != null) {
                owner.lifecycleScope.launch {
                    authState.showProgress()
                    val user = withContext(Dispatchers.IO) {
                        DropboxAuth.fetchAccount(context)
                    }
                    // A null account means failure, so the result carries false and a null user.
                    val status = user != null
                    if (status) DropboxAuth.accountStore.save(context, requestCode)
                    val result = CloudSource.SignInResult(status, user, null)
                    resultLiveData.value = result
                    authState.hideProgress()
                }.also {
                    // Removed right after launching, before the fetch finishes, so a later resume
                    // cannot start a second fetch.
                    owner.lifecycle.removeObserver(this)
                }
            }
        }

        override fun onStart(owner: LifecycleOwner) {
        }

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
        }

        override fun onCreate(owner: LifecycleOwner) {

        }

        override fun onPause(owner: LifecycleOwner) {

        }

        override fun onStop(owner: LifecycleOwner) {

        }
    }
}
