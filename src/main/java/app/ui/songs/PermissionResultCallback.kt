/*
 * Ends a pending request once the launched activity returns. It ignores the returned
 * ActivityResult, asks the activity again whether the permission is now held, and passes that
 * answer to finish.
 */
package app.ui.songs

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.menu.dispatch.hasPermission

class PermissionResultCallback(private val permissionRequester: PermissionRequester, private val permission: String) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val requester = this.permissionRequester
        var granted = false
        if (requester.activity.hasPermission(permission)) {
            granted = true
        }
        requester.finish(granted)
    }
}
