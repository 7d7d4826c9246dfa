/*
 * Returns the account of the first CloudSource in SourceUtil.sources that reports being logged in,
 * or null. Any exception is logged and also yields null, which ends the search.
 */
package app.ui.listeners

import com.garrilin.ui.screens.main.MainActivity
import app.util.Logger2
import app.source.CloudSource
import source.util.SourceUtil

class SourceAccountCoroutine(val activity: MainActivity) {
    suspend fun findAccount(): Any? {
        val context = activity.applicationContext
        try {
            for (source in SourceUtil.sources) {
                if (source is CloudSource && source.isLoggedIn(context)) {
                    return source.getAccount(context)
                }
            }
        } catch (e: Exception) {
            Logger2.logError("SourceUtil", e)
        }
        return null
    }

}
