package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.menu.dispatch.getApplication
import app.model.Bookmark
import app.model.Song
import app.repository.SongRepository
import app.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import player.MusicPlayer

class BookmarkViewModel(application: Application) : AndroidViewModel(application) {

  val bookmarks = MutableLiveData<ArrayList<Bookmark>>()

  private var hasMore: Boolean = false

  suspend fun loadBookmarks(song: Song, reset: Boolean) {

    val original = bookmarks.value ?: arrayListOf()

    val collected: ArrayList<Bookmark>
    val result: ArrayList<Bookmark>

    if (reset) {
      // Refetch at least as many rows as are already shown, minimum 250; e.g. 400 loaded requests
      // 400, 10 loaded requests 250.
      val requested = if (original.size > 250) original.size else 250
      collected = queryBookmarks(song, "$requested")
      // More rows are assumed only when a full page came back.
      hasMore = collected.size >= requested
      // A reset replaces the list with the freshly fetched rows
      result = collected
    } else {
      // Offset and count, e.g. 300 loaded gives "300,250".
      val newRange = "${original.size},250"
      collected = queryBookmarks(song, "$newRange")

      // An empty page, including a failed query, ends paging; any non-empty page keeps it open.
      if (collected.isEmpty()) {
        hasMore = false
      } else {
        hasMore = true
        original.addAll(collected)
      }
      result = original
    }

    // LiveData setValue must run on the main thread.
    bookmarks.value = result

    Logger2.debug(
      "BookmarkList", "fetch, reset = $reset, hasMoreRows = $hasMore, count = ${result.size}"
    )
  }

  fun playBookmark(bookmark: Bookmark, song: Song) {
    // If this song is already playing, just jump to the bookmarked position
    if (MusicPlayer.currentSong?.isSameFile(song) == true) {
      MusicPlayer.seekTo(MusicPlayer.currentWindowIndex, bookmark.position)
      if (MusicPlayer.playWhenReady.not()) {
        MusicPlayer.exoPlayer?.play()
      }
    } else {
      MusicPlayer.playSongs(
        playWhenReady = true,
        queueIndex = 0,
        position = bookmark.position,
        applyShuffle = true,
        songs = arrayListOf(song)
      )
    }
  }

  suspend fun queryBookmarks(song: Song, range: String): ArrayList<Bookmark> {
    return try {

      val application = getApplication()

      withContext(Dispatchers.IO) {
        SongRepository.getBookmarks(
          cursorItem = song,
          isBackingField = true,
          application = application,
          range = range
        )
      }

    } catch (e: Exception) {
      // Failures become an empty list rather than propagating.
      Logger2.logException(e)
      arrayListOf()
    }
  }

  fun loadMore(
    firstIndex: Int,
    song: Song
  ) {

    if (hasMore.not()) {
      return
    }

    val size = bookmarks.value?.size ?: 0
    // With 250 rows, the next page loads once firstIndex passes 200.
    val limit = size - 50

    if (firstIndex > limit) {

      // Cleared before launching so repeated scroll calls start only one fetch.
      hasMore = false

      viewModelScope.launch {
        loadBookmarks(song, false)
      }

    }
  }


}
