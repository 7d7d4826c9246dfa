/*
 * Holds a paged bookmark list in LiveData and plays, reloads, deletes and looks up bookmarks.
 * loadBookmarks either refetches at least as many rows as are shown (reset) or appends the next
 * 250 rows by offset. The hasMore flag, shared with loadMore, gates further paging. Queries run on
 * the IO dispatcher, and a failed query yields an empty list. The one-argument actions launch
 * helper objects in viewModelScope.
 */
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

  /**
   * True when the last fetch suggests more rows may exist; loadMore does nothing while it is
   * false.
   */
  private var hasMore: Boolean = false

  suspend fun loadBookmarks(song: Song?, reset: Boolean) {

    val original = bookmarks.value ?: arrayListOf()

    val collected: ArrayList<Bookmark>
    val result: ArrayList<Bookmark>

    if (reset) {
      // Refetches at least 250 rows, or every row currently shown if there are more, so 400 shown
      // gives a limit of 400 and the list keeps its length.
      val requested = if (original.size > 250) original.size else 250
      collected = queryBookmarks(song, "$requested")
      // A full page, such as 250 rows for 250 requested, means more rows may follow.
      hasMore = collected.size >= requested
      // A reset replaces the list with the freshly fetched rows
      result = collected
    } else {
      // An "offset,count" range: with 250 shown, this asks for at most 250 rows starting at 250.
      val newRange = "${original.size},250"
      collected = queryBookmarks(song, "$newRange")

      if (collected.isEmpty()) {
        hasMore = false
      } else {
        // Any non-empty page, even a short one, keeps paging on, so the next fetch may come back
        // empty.
        hasMore = true
        // Appends to the list object the LiveData already holds; the reassignment below then
        // notifies observers.
        original.addAll(collected)
      }
      result = original
    }

    bookmarks.value = result

    Logger2.debug(
      "BookmarkList", "fetch, reset = $reset, hasMoreRows = $hasMore, count = ${result.size}"
    )
  }

  fun playBookmark(bookmark: Bookmark, song: Song) {
    // If this song is already playing, just jump to the bookmarked position
    if (MusicPlayer.currentSong?.isSameFile(song) == true) {
      MusicPlayer.seekTo(MusicPlayer.currentWindowIndex, bookmark.position)
      // Resumes playback after the seek if the player was paused.
      if (MusicPlayer.getPlayWhenReady().not()) {
        MusicPlayer.exoPlayer?.play()
      }
    } else {
      // Otherwise the queue is replaced by this one song, starting at the bookmarked position.
      MusicPlayer.play(
        saveQueue = true,
        index = 0,
        startPositionMs = bookmark.position,
        playWhenReady = true,
        songs = arrayListOf(song)
      )
    }
  }

  suspend fun queryBookmarks(song: Song?, range: String): ArrayList<Bookmark> {
    // Asks only for downloaded bookmarks; any exception is logged and becomes an empty list, which
    // loadBookmarks treats as no more rows.
    return try {

      val application = getApplication<Application>()

      withContext(Dispatchers.IO) {
        SongRepository.getBookmarks(
          song = song,
          downloadedOnly = true,
          context = application,
          limit = range
        )
      }

    } catch (e: Exception) {
      Logger2.logException(e)
      arrayListOf()
    }
  }

  fun loadMore(
    firstIndex: Int,
    song: Song?
  ) {

    if (hasMore.not()) {
      return
    }

    val size = bookmarks.value?.size ?: 0
    val limit = size - 50

    // Fetches once the first visible index is within 50 of the end: 250 loaded gives a limit of
    // 200, so index 201 triggers it.
    if (firstIndex > limit) {

      // Cleared before launching so that repeated scroll calls return early until loadBookmarks
      // sets it again.
      hasMore = false

      viewModelScope.launch {
        loadBookmarks(song, false)
      }

    }
  }

  /** Reloads the bookmarks of [song] (all bookmarks when null) from the start. */
  fun refreshBookmarks(song: Song?) {
    viewModelScope.launch { BookmarkRefreshAction(this@BookmarkViewModel, song)() }
  }

  /** Plays the song the bookmark belongs to from the bookmarked position. */
  fun playBookmark(bookmark: Bookmark) {
    viewModelScope.launch { BookmarkPlayAction(bookmark, this@BookmarkViewModel)() }
  }

  /** Deletes the bookmark; the returned data turns true once it is gone. */
  fun deleteBookmark(bookmark: Bookmark): MutableLiveData<Boolean> {
    val result = MutableLiveData<Boolean>()
    viewModelScope.launch { DeleteBookmarkJob(bookmark, this@BookmarkViewModel, result).run() }
    return result
  }

  /** Looks up the song the bookmark belongs to. */
  fun getSong(bookmark: Bookmark): MutableLiveData<Song?> {
    val result = MutableLiveData<Song?>()
    viewModelScope.launch { GetSongJob(bookmark, result).run() }
    return result
  }
}
