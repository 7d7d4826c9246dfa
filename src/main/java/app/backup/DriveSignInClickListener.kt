package app.backup

import android.accounts.Account
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.config.FragmentUtils
import app.source.dropbox.AppDataSignInCallback
import app.source.dropbox.GoogleDriveSource
import app.source.dropbox.ObserverFunctionWrapper
import app.source.dropbox.SignInStatusCallback
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.internal.ApiExceptionMapper
import com.google.android.gms.common.internal.Preconditions
import com.garrilin.backup.BackupFragment
import music.requests.Account2

class DriveSignInClickListener(private val fragment: BackupFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        val baseActivity = FragmentUtils.requireBaseActivity(fragment)
        val signInLiveData = MutableLiveData<Boolean>()

        // Only the app-data scope is requested, not full Drive access.
        val scope = Scope(1, "https://www.googleapis.com/auth/drive.appdata")

        // When no account info is cached, it is rebuilt from the last signed-in account. A missing
        // name becomes empty and a missing email becomes N/A.
        val account2 = if (GoogleDriveSource.isConnected(baseActivity)) {
            if (GoogleDriveSource.accountInfo == null) {
                val signInAccount = GoogleSignIn.a(baseActivity)
                if (signInAccount != null) {
                    val name = signInAccount.e ?: ""
                    val email = signInAccount.d  ?: "N/A"
                    GoogleDriveSource.accountInfo  = Account2("drive", name, email, signInAccount.f)
                }
            }

            GoogleDriveSource.accountInfo
        } else {
           null
        }
        // With no cached account, a full sign-in asks for the app-data scope.
        if (account2 == null) {
            val result = GoogleDriveSource.signInWithScopes(baseActivity,scope, true)
            result.observeForever(ObserverFunctionWrapper(AppDataSignInCallback(baseActivity, signInLiveData)))

        } else  {
            val liveData = MutableLiveData<Boolean>()
            val googleSignInAccount = GoogleSignIn.a(baseActivity)
            if (googleSignInAccount == null) {
                liveData.value = false
            } else {
                val email = googleSignInAccount.d
                val hasRequiredScopes = GoogleSignIn.b(googleSignInAccount, scope)
                if (!hasRequiredScopes) {
                    // If the user has not previously granted the app access we kick off a request

                    val googleSignInOptions = GoogleSignInOptions.Builder()
                        .apply {
                            a.add(GoogleSignInOptions.l)
                            a.add(GoogleSignInOptions.m)
                            a.add(scope)
                            // The account is pinned to the request only when an email is known.
                            if (!TextUtils.isEmpty(email)) {
                                val nonNullEmail = Preconditions.e(email)
                                f = Account(nonNullEmail, "com.google")
                            }
                        }
                        .a()

                    val client = GoogleSignInClient(baseActivity, Auth.a, googleSignInOptions, ApiExceptionMapper())
                    baseActivity.launchActivityForResult(client.f(), SignInActivityResultCallback(liveData))
                } else {
                    // The scope is already granted, so success is reported with no prompt.
                    liveData.value = true
                }
            }
            // Both branches report through signInLiveData, which is observed below.
            liveData.observeForever(ObserverFunctionWrapper(SignInStatusCallback(baseActivity, signInLiveData)))
        }

        // Tied to the view lifecycle, so results stop arriving once the view is destroyed.
        signInLiveData.observe(fragment.viewLifecycleOwner, BackupFragment.SignInObserver(
            fragment,
            signInLiveData
        ))
    }

}
