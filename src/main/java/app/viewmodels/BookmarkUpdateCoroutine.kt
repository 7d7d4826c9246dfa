/*
 * Constructs a SongBookmarkUpdater for the bookmark and text on the IO dispatcher. Back on the
 * caller's context, it then broadcasts a bookmark refresh and sets the result to true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendLocalAction
import app.model.Bookmark
import app.repository.SongBookmarkUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BookmarkViewModel.update(bookmark: Bookmark, text: String, resultLiveData: MutableLiveData<Boolean>) {
    withContext(Dispatchers.IO) {
        SongBookmarkUpdater(bookmark, text)
    }
    sendLocalAction(getApplication(), "com.garrilin.broadcast.refresh_bookmarks")
    resultLiveData.value = true
}
