/*
 * Loads the blacklisted folders for the application and publishes them to the view model's folders
 * LiveData.
 */
package app.viewmodels

import android.app.Application
import app.menu.dispatch.getApplication
import app.repository.FolderQueries.Companion.fetchBlacklisted

suspend fun FolderViewModel.requestBlacklist() {
    val application = getApplication<Application>()
    val values = fetchBlacklisted(application)
    folders.value = values
}
