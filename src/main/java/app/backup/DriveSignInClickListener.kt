/*
 * Starts Google sign-in for Drive app-data access and reports the result through signInLiveData,
 * which BackupFragment.SignInObserver watches for the life of the fragment's view. With no
 * logged-in account, it runs a full sign-in with the appdata scope. With an account, it checks the
 * last signed-in Google account; if the scope is missing, it launches a consent intent for that
 * account's email. Each path ends in a Boolean LiveData whose forever-observer passes the result
 * on to signInLiveData.
 */
package app.backup

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.config.FragmentUtils.requireBaseActivity
import app.source.dropbox.AppDataSignInCallback
import app.source.dropbox.GoogleDriveSource
import app.source.dropbox.ObserverFunctionWrapper
import app.source.dropbox.SignInStatusCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.Preconditions
import com.garrilin.backup.BackupFragment

class DriveSignInClickListener(private val fragment: BackupFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        val baseActivity = fragment.requireBaseActivity
        val signInLiveData = MutableLiveData<Boolean>()

        val scope = Scope("https://www.googleapis.com/auth/drive.appdata")

        val account2 = if (GoogleDriveSource.isLoggedIn(baseActivity)) {
            GoogleDriveSource.getAccount(baseActivity)
        } else {
           null
        }
        if (account2 == null) {
            val result = GoogleDriveSource.signInWithScopes(baseActivity,scope, true)
            result.observeForever(ObserverFunctionWrapper(AppDataSignInCallback(baseActivity, signInLiveData)))

        } else  {
            val liveData = MutableLiveData<Boolean>()
            val googleSignInAccount = GoogleSignIn.getLastSignedInAccount(baseActivity)
            // The source reports a login but Google has no cached account, so failure is reported
            // without prompting.
            if (googleSignInAccount == null) {
                liveData.value = false
            } else {
                val email = googleSignInAccount.email
                val hasRequiredScopes = GoogleSignIn.hasPermissions(googleSignInAccount, scope)
                if (!hasRequiredScopes) {
                    // If the user has not previously granted the app access we kick off a request

                    val googleSignInOptions = GoogleSignInOptions.Builder()
                        .apply {
                            requestProfile()
                            requestEmail()
                            requestScopes(scope)
                            // The account name is set only for a non-empty email, so the consent
                            // screen targets the same account; checkNotEmpty narrows the nullable
                            // type.
                            if (!TextUtils.isEmpty(email)) {
                                val nonNullEmail = Preconditions.checkNotEmpty(email)
                                setAccountName(nonNullEmail)
                            }
                        }
                        .build()

                    val client = GoogleSignIn.getClient(baseActivity, googleSignInOptions)
                    baseActivity.launchActivityForResult(client.signInIntent, SignInActivityResultCallback(liveData))
                } else {
                    // The scope is already granted, so success is reported at once without showing
                    // any UI.
                    liveData.value = true
                }
            }
            liveData.observeForever(ObserverFunctionWrapper(SignInStatusCallback(baseActivity, signInLiveData)))
        }

        // Observed with the view lifecycle owner, so the result is not delivered once the
        // fragment's view is destroyed.
        signInLiveData.observe(fragment.viewLifecycleOwner, BackupFragment.SignInObserver(
            fragment,
            signInLiveData
        ))
    }

}
