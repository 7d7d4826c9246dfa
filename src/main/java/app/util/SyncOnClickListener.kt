/*
 * Dialog button handler that sends FileSyncService a MediaRequest.Artist with null first and third
 * arguments. Its second argument is the checkbox flag from the shared BooleanRef.
 */
package app.util

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.garrilin.source.sync.FileSyncService
import kotlin.jvm.internal.Ref
import music.requests.MediaRequest

class SyncOnClickListener(val activity: FragmentActivity, val selected: Ref.BooleanRef) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        FileSyncService.Launcher.sendRequest(
            activity,
            MediaRequest.Artist(null, selected.element, null)
        )
    }
}
