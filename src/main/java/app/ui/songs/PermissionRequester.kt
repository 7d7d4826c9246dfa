/*
 * Requests runtime permissions through three launchers registered when it is built, and reports
 * each outcome to a single PermissionGrantListener. rationaleMessageRes and grantListener are the
 * shared state. The request methods set them, the result callbacks and retry runnables read them,
 * and finish clears both before calling the listener. When a request is refused,
 * showRationaleDialog offers a settings path with retry and cancel actions.
 */
package app.ui.songs

import android.app.Activity
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.menu.dispatch.hasAudioPermission
import app.util.Logger2
import com.garrilin.R

class PermissionRequester(val activity: BaseActivity) {
    /**
     * Registration happens in the constructor, so AndroidX requires this object to be created
     * before the activity reaches STARTED. Otherwise registerForActivityResult throws.
     */
    val multiplePermissionLauncher: ActivityResultLauncher<Array<String>> = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), PermissionsResultCallback(this))
    val audioPermissionLauncher: ActivityResultLauncher<String> = activity.registerForActivityResult(ActivityResultContracts.RequestPermission(), AudioPermissionResultCallback(this))
    val storagePermissionLauncher: ActivityResultLauncher<String> = activity.registerForActivityResult(ActivityResultContracts.RequestPermission(), MediaPermissionResultCallback(this))
    @StringRes
    var rationaleMessageRes: Int? = null
    @JvmField
    var grantListener: PermissionGrantListener? = null

    /**
     * Each request reaches its listener at most once; the message and listener are cleared before
     * the call.
     */
    fun finish(result: Boolean) {
        val listener = this.grantListener
        this.rationaleMessageRes = null
        this.grantListener = null
        listener?.onResult(result)
    }

    fun requestPermissions(
        permissionsToRequest: List<String>,
        listener: PermissionGrantListener?
    ) {
        // An empty list launches nothing, and the listener is neither stored nor called.
        if (permissionsToRequest.isNotEmpty()) {
            this.grantListener = listener
            multiplePermissionLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            Logger2.debug("EasyPermissions", "All startup permissions are granted.")
        }
    }

    fun checkStoragePermission(
        messageRes: Int,
        listener: PermissionGrantListener?
    ) {
        // Both are stored before the check, so finish(true) below can deliver to this listener
        // right away.
        this.grantListener = listener
        this.rationaleMessageRes = messageRes
        val activity: Activity = this.activity
        if (activity.hasAudioPermission()) {
            this.finish(true)
            return
        }
        val permission: String
        val sdkVersion = Build.VERSION.SDK_INT
        // Picks the permission for the running API level. For example, API 30 gives
        // READ_EXTERNAL_STORAGE, and API 33 or later gives READ_MEDIA_AUDIO.
        permission = if (sdkVersion >= 33) {
            "android.permission.READ_MEDIA_AUDIO"
        } else if (sdkVersion >= 29) {
            "android.permission.READ_EXTERNAL_STORAGE"
        } else {
            "android.permission.WRITE_EXTERNAL_STORAGE"
        }
        this.storagePermissionLauncher.launch(permission)
    }
    fun showRationaleDialog(
        permission: String,
        retryRunnable: Runnable,
        cancelRunnable: StartupPermissionResetRunnable?
    ) {
        val activity: Activity = this.activity
        val isDestroyed = activity.isDestroyed
        // A destroyed or finishing activity cannot show a dialog, so the request ends as refused.
        if (isDestroyed || activity.isFinishing) {
            this.finish(false)
        } else {
            val res = this.rationaleMessageRes
            // Without a message no dialog appears, and the pending listener stays set without
            // being called.
            if (res != null) {
                val msgResId = res
                AlertDialog.Builder(activity).setMessage(msgResId).setTitle(R.string.need_permissions)
                    .setPositiveButton(2131952240, OpenSettingsClickListener(this, permission, retryRunnable))
                    .setNegativeButton(R.string.cancel, DismissClickListener(cancelRunnable, this))
                    .show()
            }
        }
    }

    fun interface PermissionGrantListener {
        fun onResult(granted: Boolean)
    }
}
