/*
 * Positive-button handler that sends FileSyncService a MediaRequest.Retrieve for the given name.
 * The checkbox flag is read from the shared BooleanRef at click time.
 */
package app.util

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.garrilin.source.sync.FileSyncService
import kotlin.jvm.internal.Ref
import music.requests.MediaRequest

class NamedSyncClickListener(val activity: FragmentActivity, val selected: Ref.BooleanRef, val name: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        FileSyncService.Launcher.sendRequest(activity, MediaRequest.Retrieve(name, selected.element))
    }
}
