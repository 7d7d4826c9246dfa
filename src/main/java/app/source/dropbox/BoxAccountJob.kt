/*
 * Exposes BoxSource.getAccount as a suspend call for one context.
 */
package app.source.dropbox

import android.content.Context
import music.requests.Account

class BoxAccountJob(private val context: Context) {
    suspend fun run(): Account? {
        return BoxSource.getAccount(context)
    }
}
