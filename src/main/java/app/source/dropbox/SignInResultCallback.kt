/*
 * Handles the result of the pCloud authorization activity. On granted access it stores the token,
 * the API host and a logged-in flag in PCloud.prefs and enables the source. It then posts a
 * CloudLoginResult with the success flag and any error message to liveData.
 */
package app.source.dropbox

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.MutableLiveData
import app.ui.songs.BaseActivity
import com.pcloud.sdk.AuthorizationActivity
import com.pcloud.sdk.AuthorizationResult
import app.source.CloudSource

		/**
		 * store is the activity used as the Context for every preference write.
		 */
		class SignInResultCallback(val store: BaseActivity, val liveData: MutableLiveData<CloudSource.CloudLoginResult>) : ActivityResultCallback<ActivityResult> {
			override fun onActivityResult(result: ActivityResult) {
				val data = result.data
				var isSuccess = false
				var msg: String? = null
				if (data != null) {
					val authResult = AuthorizationActivity.getResult(data)
					// A cancelled sign-in leaves isSuccess false and msg null.
					when (authResult.result) {
						AuthorizationResult.CANCELLED -> {
						}
						AuthorizationResult.ACCESS_GRANTED -> {
							isSuccess = true
							val token = authResult.token
							PCloud.prefs.putString(store, "access_token", token)
							PCloud.prefs.putString(store, "api_host", authResult.apiHost)
							PCloud.prefs.putBoolean(store, "is_logged_in", true)
							PCloud.prefs.setEnabled(store, true)
						}
						// Denied and error results keep isSuccess false and set a message for the
						// observer.
						AuthorizationResult.ACCESS_DENIED -> msg = "Account access denied"
						AuthorizationResult.AUTH_ERROR -> msg = "Account access grant error"
					}
				}
				// Always posted, even on null data or a cancelled sign-in, so observers get a result.
				liveData.value = CloudSource.CloudLoginResult(isSuccess, null, msg)
			}
		}
