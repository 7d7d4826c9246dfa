/*
 * Deletes a bookmark on the IO dispatcher, sends a local refresh-bookmarks action, then sets the
 * result flag to true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendLocalAction
import app.model.Bookmark
import app.repository.DeleteBookmarkCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteBookmarkJob(
    private val bookmark: Bookmark,
    private val viewModel: BookmarkViewModel,
    private val result: MutableLiveData<Boolean>
) {
    suspend fun run() {
        withContext(Dispatchers.IO) { DeleteBookmarkCoroutine(bookmark)() }
        sendLocalAction(
            getApplication(viewModel),
            "com.garrilin.broadcast.refresh_bookmarks"
        )
        // setValue needs the main thread, so run must be started from a main-dispatcher coroutine;
        // only the delete itself moves to IO.
        result.value = true
    }
}
