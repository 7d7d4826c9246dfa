/*
 * Handles the positive button of the backup options dialog. It copies seven Boolean flags and the
 * drive-or-local choice into a BackupOptions, and acts only if at least one flag is set. The flags
 * are Ref.BooleanRef cells that BackupOptionsChoiceListener writes as the user ticks items, so
 * their values are read when the button is pressed, not when this listener is built. The options
 * are stored on the fragment as pendingBackupOptions before either branch runs, because the local
 * path finishes later through a storage permission request and a location picker. Drive backups
 * start the service right away when a network is present.
 */
package app.backup

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.config.FragmentUtils.baseActivity
import app.menu.dispatch.isServiceRunning
import app.menu.dispatch.showToastRes
import app.util.Logger2
import com.garrilin.R
import com.garrilin.backup.BackupFragment
import com.garrilin.backup.BackupService
import kotlin.jvm.internal.Ref

class BackupConfirmListener(
    private val option1: Ref.BooleanRef,
    private val option2: Ref.BooleanRef,
    private val option3: Ref.BooleanRef,
    private val option4: Ref.BooleanRef,
    private val option5: Ref.BooleanRef,
    private val option6: Ref.BooleanRef,
    private val option7: Ref.BooleanRef,
    private val driveBackup: Boolean,
    private val fragment: BackupFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val options = BackupOptions(
            option1.element,
            option2.element,
            option3.element,
            option4.element,
            option5.element,
            option6.element,
            option7.element,
            driveBackup
        )

        // If no option is checked, nothing happens and the dialog just closes; with all seven
        // false, pendingBackupOptions keeps its earlier value.
        if (option1.element ||
            option2.element ||
            option3.element ||
            option4.element ||
            option5.element ||
            option6.element ||
            option7.element
        ) {
            fragment.pendingBackupOptions = options
            if (driveBackup) {
                var isNetworkAvailable = false
                fragment.context?.let {
                    try {
                        val connectivityManager =
                            it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                        val activeNetworkInfo = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
                        // Only Wi-Fi or cellular transports count, so a network with some other
                        // transport alone reads as unavailable. Any exception during the lookup is
                        // logged and leaves the flag false.
                        isNetworkAvailable = activeNetworkInfo != null && (
                                activeNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        activeNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    } catch (e: Exception) {
                        Logger2.logException(e)
                    }
                }
                if (isNetworkAvailable && fragment.context != null) {
                    BackupService.start(fragment.context!!, "BACKUP_TYPE_DRIVE", options = options)
                } else {
                    fragment.context?.showToastRes(R.string.network_connection_error)
                }
            } else {
                // A null context yields null rather than false, so it falls through to the toast.
                // The storage permission and location picker run only when the service is known
                // not to be running.
                if (fragment.context?.isServiceRunning(BackupService::class.java) == false) {
                    fragment.baseActivity?.permissionRequester?.checkStoragePermission(
                        R.string.storage_permission_for_backup,
                        BackupLocationPickerLauncher(fragment)
                    )
                } else {
                    fragment.context?.showToastRes(R.string.backup_in_progress_wait)
                }
            }
        }
    }

}
