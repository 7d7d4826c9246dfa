package app.source.dropbox

import androidx.appcompat.app.AlertDialog
import app.ui.songs.BaseActivity
import com.garrilin.R

/**
 * What a cloud source's sign-in does once the user has chosen how much it may do with the files:
 * access type 0 reads only, 1 reads and changes.
 */
interface AccessTypeCallback {
    fun onAccessTypeChosen(accessType: Int)

    fun onCancelled()
}

/**
 * Asks the user, in a dialog titled [title], whether the source may only read the files or also
 * change them, and hands the choice to [callback].
 */
fun startAuthorization(activity: BaseActivity, title: String, callback: AccessTypeCallback) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setItems(
            arrayOf(
                activity.getString(R.string.cloud_access_read_only),
                activity.getString(R.string.cloud_access_full)
            )
        ) { _, which -> callback.onAccessTypeChosen(which) }
        .setOnCancelListener { callback.onCancelled() }
        .show()
}
