package app.source.dropbox

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.MutableLiveData
import app.ui.songs.BaseActivity
import com.pcloud.sdk.AuthorizationActivity
import source.CloudSource

		class SignInResultCallback(val store: BaseActivity, val liveData: MutableLiveData<CloudSource.CloudLoginResult>) : ActivityResultCallback<ActivityResult> {
			override fun onActivityResult(result: ActivityResult) {
				val data = result.data
				var isSuccess = false
				var msg: String? = null
				// A null intent counts as failure with no message.
				if (data != null) {
					val authResult = AuthorizationActivity.getResult(data)
					// Branches on the enum's ordinal, so reordering that enum changes which branch
					// runs. Ordinal 1 leaves isSuccess false and msg null.
					when (authResult.result.ordinal) {
						1 -> {
						}
						0 -> {
							isSuccess = true
							val token = authResult.token
							PCloud.prefs.putString(store, "access_token", token)
							PCloud.prefs.putString(store, "api_host", authResult.apiHost)
							PCloud.prefs.putBoolean(store, "is_logged_in", true)
							PCloud.prefs.enable(store, true)
						}
						2 -> msg = "Account access denied"
						3 -> msg = "Account access grant error"
						else -> throw NoWhenBranchMatchedException()
					}
				}
				// Always posted, even on null data or ordinal 1, so observers get a result.
				liveData.k(CloudSource.CloudLoginResult(isSuccess, null, msg))
			}
		}
