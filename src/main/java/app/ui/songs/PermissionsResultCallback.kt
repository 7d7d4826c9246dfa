/*
 * Handles the grant map from the multi-permission launcher. A refused storage or media-audio
 * permission opens the rationale dialog and leaves the request pending. A refused notification
 * permission on API 33 or later turns off the startup-request preference. Otherwise the request
 * finishes with whether every entry was granted.
 */
package app.ui.songs

import android.os.Build
import androidx.activity.result.ActivityResultCallback
import app.util.SettingsStore
import com.garrilin.R

class PermissionsResultCallback(private val permissionRequester: PermissionRequester) :
    ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) {
        val perms = result
        val permissionToCheck: String
        val sdkVersion = Build.VERSION.SDK_INT
        permissionToCheck = if (sdkVersion >= 33) {
            "android.permission.READ_MEDIA_AUDIO"
        } else if (sdkVersion >= 29) {
            "android.permission.READ_EXTERNAL_STORAGE"
        } else {
            "android.permission.WRITE_EXTERNAL_STORAGE"
        }
        val hasPermissionKey = perms.containsKey(permissionToCheck)

        val requester = this.permissionRequester
        var shouldProceed = true
        // A permission that is absent from the map does not count as refused here.
        if (hasPermissionKey && perms[permissionToCheck] == false) {
            requester.rationaleMessageRes = R.string.text_need_audio_permission
            var rationalePermission: String = "android.permission.WRITE_EXTERNAL_STORAGE"
            if (sdkVersion >= 29) {
                rationalePermission = if (sdkVersion >= 33) "android.permission.READ_MEDIA_AUDIO" else "android.permission.READ_EXTERNAL_STORAGE"
            }
            requester.showRationaleDialog(
                rationalePermission, PermissionRequestRunnable(
                    requester,
                    0
                ), StartupPermissionResetRunnable(requester)
            )
            shouldProceed = false
        }

        if (sdkVersion >= 33 && perms.containsKey("android.permission.POST_NOTIFICATIONS") && perms["android.permission.POST_NOTIFICATIONS"] == false) {
            val prefs = SettingsStore.preferences
            val editor = prefs?.edit()
            editor?.putBoolean("request_permission_on_startup_v1", false)
            editor?.apply()
        }

        if (shouldProceed) {
            // Example on API 34: {READ_MEDIA_AUDIO=true, POST_NOTIFICATIONS=false} skips the
            // rationale, clears the preference and finishes false. An empty map finishes true,
            // because all() is true when there are no entries.
            val allGranted = perms.values.all { it == true }
            requester.finish(allGranted)
        }
    }
}
