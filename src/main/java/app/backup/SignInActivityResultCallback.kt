package app.backup

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.auth.api.signin.GoogleSignIn

/**
 * Result of the sign-in screen that asks for the Drive app-data scope: true when an account came
 * back.
 */
class SignInActivityResultCallback(private val result: MutableLiveData<Boolean>) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(activityResult: ActivityResult) {
        result.value = GoogleSignIn.getSignedInAccountFromIntent(activityResult.data).isSuccessful
    }
}
