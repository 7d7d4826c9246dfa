/*
 * Handles the restore button on a backup list row by finding the row's BackupFile and starting
 * BackupService with it. A local file is passed as a MediaStore content URI built from its id. A
 * Google Drive file is passed by its id, but only after a Wi-Fi or cellular check; otherwise a
 * network error toast is shown. Sources other than these two are ignored.
 */
package app.backup

import android.content.ContentUris
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.backup.BackupListAdapter.BackupItemViewHolder
import app.menu.dispatch.showToastRes
import app.util.Logger2
import com.garrilin.R
import com.garrilin.backup.BackupService

class BackupItemClickListener(
    private val holder: BackupItemViewHolder,
    private val adapter: BackupListAdapter
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The position is read at click time, so a recycled holder resolves to its current item.
        // NO_POSITION, seen while a row is being removed or rebound, is ignored instead of being
        // used as an index.
        if (holder.bindingAdapterPosition !=  RecyclerView.NO_POSITION) {
            val file = adapter.items[holder.bindingAdapterPosition]
            val fragment = adapter.fragment
            val id = file.id
            if (file.source == BackupFile.Source.LOCAL) {
                val context = fragment.context
                val uri = if (Build.VERSION.SDK_INT >= 29) {
                    MediaStore.Files.getContentUri("external")
                } else {
                    MediaStore.Files.getContentUri("external")
                } ?: Uri.EMPTY
                // The file id becomes the last path segment, so id 42 gives the external files URI
                // ending in /42.
                val fileUri = ContentUris.withAppendedId(uri, id.toLong())
                // With a detached fragment the context is null and the click does nothing.
                context?.let {
                    BackupService.start(
                        it,
                        "BACKUP_TYPE_LOCAL",
                        sourceUri = fileUri
                    )
                }
            } else if (file.source == BackupFile.Source.GOOGLE_DRIVE) {
                var isNetworkAvailable = false
                fragment.context?.let {
                    try {
                        val connectivityManager =
                            it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                        val activeNetworkInfo = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
                        // Only Wi-Fi or cellular transports count. Any exception during the lookup
                        // is logged and leaves the flag false, which leads to the network error
                        // toast.
                        isNetworkAvailable = activeNetworkInfo != null && (
                                activeNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        activeNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    } catch (e: Exception) {
                        Logger2.logException(e)
                    }
                }
                if (isNetworkAvailable && fragment.context != null) {
                    BackupService.start(fragment.context!!, "BACKUP_TYPE_DRIVE", driveFileId = id)
                } else {
                    fragment.context?.showToastRes(R.string.network_connection_error)
                }
            }
        }
    }

}
