package app.engagement

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.util.Logger2
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

private const val TAG = "AppUpdatePromptManager"

/** Creates the Play app-update manager of the helper's activity. */
class AppUpdateManagerInitializer(private val helper: AppUpdatePromptManager) : () -> AppUpdateManager {
    override fun invoke(): AppUpdateManager = AppUpdateManagerFactory.create(helper.activity)
}

/** The result of the update flow: the flow is over whatever the user chose. */
class UpdateResultCallback(private val helper: AppUpdatePromptManager) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        helper.isUpdateFlowActive = false
        Logger2.debug(TAG, "Update flow result: ${result.resultCode}")
    }
}

/** Shows the restart snackbar once a flexible update has downloaded. */
class UpdateInstallStateListener(private val helper: AppUpdatePromptManager) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            helper.isUpdatePending = true
            helper.showUpdateSnackbar()
        }
    }
}

/**
 * The answer of the first update check: starts the flexible update flow when an update is
 * available. An answer that arrives after the helper was released is dropped.
 */
class UpdateInfoCallback(private val helper: AppUpdatePromptManager) : OnSuccessListener<AppUpdateInfo> {
    init {
        helper.pendingCallbacks.add(this)
    }

    override fun onSuccess(info: AppUpdateInfo) {
        if (!helper.pendingCallbacks.remove(this) || helper.isReleased) {
            return
        }
        helper.isChecking = false
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            helper.isUpdatePending = true
            helper.showUpdateSnackbar()
            return
        }
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && !helper.isUpdateFlowActive
        ) {
            helper.isUpdateFlowActive = helper.appUpdateManager.startUpdateFlowForResult(
                info,
                helper.updateLauncher,
                AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE)
            )
        }
    }
}

/**
 * The answer of the check made on resume ([kind] 0): an update that finished downloading while
 * the app was away gets its restart snackbar.
 */
class ResumeUpdateCallback(
    private val helper: AppUpdatePromptManager,
    private val kind: Int
) : OnSuccessListener<AppUpdateInfo> {
    init {
        helper.pendingCallbacks.add(this)
    }

    override fun onSuccess(info: AppUpdateInfo) {
        if (!helper.pendingCallbacks.remove(this) || helper.isReleased) {
            return
        }
        if (kind == 0 && info.installStatus() == InstallStatus.DOWNLOADED) {
            helper.isUpdatePending = true
            helper.showUpdateSnackbar()
        }
    }
}
