/*
 * Holds an activity-result launcher registered on the host with a ResultCallbackAdapter that
 * points back at this holder, and a pendingResult slot that adapter reads whenever a result
 * arrives.
 */
package app.ui.songs

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class ActivityResultHolder<Input, Result>(host: BaseActivity, contract: ActivityResultContracts.StartActivityForResult) {
    @Suppress("UNCHECKED_CAST")
    val launcher: ActivityResultLauncher<Input> = host.registerForActivityResult(
        /* contract = */ contract,
        /* callback = */ ResultCallbackAdapter(this)
    ) as ActivityResultLauncher<Input>

    var pendingResult: PermissionLauncherHolder? = null

}
