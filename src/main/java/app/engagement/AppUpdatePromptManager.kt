/*
 * Shows a lasting prompt once an app update has downloaded, tied to one MainActivity; its action
 * asks the Play update manager to finish installing. The update manager is created lazily on first
 * use. The result launcher is registered while this object is being constructed, so the manager
 * has to be built early in the activity's life. showUpdateSnackbar checks the flags below before
 * it does anything.
 */
package app.engagement

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garrilin.R
import com.garrilin.ui.screens.main.MainActivity
import java.util.concurrent.CancellationException

@Suppress("JoinDeclarationAndAssignment")
class AppUpdatePromptManager(
    val activity: MainActivity
) {

    val appUpdateManager: AppUpdateManager by lazy(AppUpdateManagerInitializer(this))
    
    /**
     * AndroidX only allows result registration before the activity reaches STARTED, so creating
     * this manager later than that throws.
     */
    val updateLauncher: ActivityResultLauncher<IntentSenderRequest> = activity.registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
        UpdateResultCallback(this)
    )
    
    val installStateListener = UpdateInstallStateListener(this)
    
    var isUpdatePending = false
    /** Set by onDestroy of the activity; a released helper starts no more checks. */
    var isReleased = false
    /** True while the first update check is in flight. */
    var isChecking = false
    /** The update-info callbacks still waiting for their answer; cleared on release. */
    val pendingCallbacks = ArrayList<Any>()
    var isSnackbarShowing = false
    var isUpdateFlowActive = false

    fun showUpdateSnackbar() {
        if (isUpdateFlowActive ||
            activity.isDestroyed ||
            activity.isFinishing ||
            isSnackbarShowing
        ) {
            return
        }
        // The flag is set before the Snackbar is built, so later calls stop at the guard above.
        isSnackbarShowing = true
        try {
            Snackbar.make(
                activity.findViewById<android.view.View>(android.R.id.content)!!,
                activity.getString(R.string.update_downloaded),
                Snackbar.LENGTH_INDEFINITE
            ).apply {
                setAction(activity.getString(R.string.restart_app)) {
                    // completeUpdate restarts the app to install the downloaded update.
                    appUpdateManager.completeUpdate()
                }
                show()
            }
        } catch (ex: Exception) {
            try {
                // A cancellation is treated as a normal stop and not reported. Any other failure
                // goes to Crashlytics, and an error from the reporting itself is swallowed so it
                // does not reach the caller.
                if (ex is CancellationException) {
                    return
                }
                FirebaseCrashlytics.getInstance().recordException(ex)
            } catch (_: Exception) {
            }
        }
    }
}
