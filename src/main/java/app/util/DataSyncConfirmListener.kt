package app.util

import android.content.Context
import android.content.DialogInterface
import com.garrilin.source.sync.FileSyncService

/**
 * OK of the "reload songs" dialog: starts a full sync of the source (every source when
 * [sourceId] is null), which fetches all files again and retrieves their metadata.
 */
class DataSyncConfirmListener(private val context: Context, private val sourceId: String?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        FileSyncService.Launcher.enqueueById(context, sourceId, true)
    }
}
