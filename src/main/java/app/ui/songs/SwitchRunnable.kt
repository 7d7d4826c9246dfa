/*
 * Runs a deferred action chosen by kind against an untyped target, which must be a
 * PermissionRequester for kind 0.
 */
package app.ui.songs

import app.menu.dispatch.hasPermission

// kind 0 requests the record-audio permission; other kinds do nothing.
class SwitchRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val requester = this.target as PermissionRequester
                // rationaleMessageRes must already be set, since the !! throws otherwise.
                val msg = requester.rationaleMessageRes!!
                val listener = requester.grantListener
                requester.grantListener = listener
                requester.rationaleMessageRes = msg
                // If the permission is already held, the request finishes as granted without
                // launching anything.
                if (requester.activity.hasPermission("android.permission.RECORD_AUDIO")) {
                    requester.finish(true)
                } else {
                    requester.audioPermissionLauncher.launch("android.permission.RECORD_AUDIO")
                }
            }
        }
    }
}
