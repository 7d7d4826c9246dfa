/*
 * Watches a lifecycle owner and, on the first resume after AuthActivity.e is non-null, fetches the
 * account off the main thread, posts a SignInState.SignInResult to resultLiveData and then
 * detaches itself. helper.prepareSignIn and helper.onSignInComplete bracket that work, and
 * startSignIn runs only when an account came back.
 */
package com.garrilin.source.sources

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import auth.DropboxAuthHelper
import com.dropbox.core.android.AuthActivity
import dropbox.DropboxAccountFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import signin.SignInState

internal class DropboxSignInActivityObserver(
    private val requestCode: Int,
    private val context: Context,
    private val resultLiveData: MutableLiveData<SignInState.SignInResult>,
    private val helper: DropboxAuthHelper
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {
        val isDropboxAuthResultAvailable = AuthActivity.e != null
        // A resume while AuthActivity.e is still null leaves the observer attached, so the check
        // repeats on every later resume.
        if (!isDropboxAuthResultAvailable) return
        owner.lifecycleScope.launch {
            helper.prepareSignIn()
            val dropboxAccount = withContext(Dispatchers.IO) {
                DropboxAccountFetcher.fetchAccount(context)
            }

            val isSuccess = dropboxAccount != null
            if (isSuccess) {
                DropboxAccountFetcher.launcher.startSignIn(context, requestCode)
            }
            val result = SignInState.SignInResult(isSuccess, account = dropboxAccount, null)
            resultLiveData.postValue(result)
            helper.onSignInComplete()
        }
        // Removal happens right after the launch, not when the coroutine ends, so each observer
        // starts at most one fetch.
        owner.lifecycle.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {

    }

    override fun onStop(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
    }
}
