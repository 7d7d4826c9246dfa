/*
 * When run, resolves a string resource and passes the text to the backup manager's listener. If no
 * listener is set, nothing happens.
 */
package app.backup

import android.content.Context
import androidx.annotation.StringRes
import com.garrilin.backup.BackupManager

class ResourceMessageRunnable(
    private val manager: BackupManager,
    private val context: Context,
    @StringRes private val messageId: Int
) : Runnable {
    override fun run() {
        manager.listener?.onMessage(context.getString(messageId))
    }
}
