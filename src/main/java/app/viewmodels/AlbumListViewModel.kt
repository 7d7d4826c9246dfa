/*
 * Keeps a paged album list in LiveData and loads it from the repository on the IO dispatcher,
 * filtered by artist, else by genre, else unfiltered. reloadAlbums cancels any running load and
 * starts a full request, while loadMoreIfNeeded starts a next-page load as scrolling nears the
 * end. Both requests reach fetchAlbums, which either replaces the list or appends a 250-row page
 * and then updates hasMoreRows. That flag and the shared loadJob decide whether another page may
 * start.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.Album
import app.model.Artist
import app.model.Genre
import app.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlbumListViewModel(application: Application) : AndroidViewModel(application) {

    val albums = MutableLiveData<ArrayList<Album>>()

    var loadJob: Job? = null

    var hasMoreRows = false

    suspend fun fetchAlbums(artist: Artist?, genre: Genre?, reset: Boolean) {
        // In the append branch this same list object is extended and then set again.
        var list = albums.value ?: arrayListOf()

        if (reset) {
            // A reset reloads at least as many rows as are already shown: with 400 loaded it asks
            // for 400, and with 100 loaded it asks for 250.
            val limit = when {
                list.size > 250 -> list.size
                else -> 250
            }

            val maxRows = limit.toString()
            list = queryAlbums(artist, genre, maxRows)
            // A full result means more rows may exist: 250 rows returned for a limit of 250 keeps
            // paging on.
            hasMoreRows = list.size >= limit

        } else {
            val offset = list.size
            // The limit takes the form "offset,count": with 250 rows loaded it becomes "250,250",
            // the next 250 rows.
            val maxRows = "$offset,250"
            val newList = queryAlbums(artist, genre, maxRows)
            // Only an empty page ends paging; a short, non-empty page still leaves hasMoreRows
            // true.
            if (newList.isEmpty()) hasMoreRows = false
            else {
                hasMoreRows = true
                list.addAll(newList)
            }
        }

        albums.value = list
        Logger2.debug("AlbumList", "fetch, reset = $reset, hasMoreRows = $hasMoreRows, count = ${list.size}")
    }

    // Loads the next page once the position comes within 50 rows of the end
    fun loadMoreIfNeeded(position: Int, artist: Artist? = null, genre: Genre? = null) {
        // With 300 albums, position 251 is past 250 and triggers a load. With fewer than 50 rows
        // the threshold is negative, so any position triggers.
        if (hasMoreRows && loadJob?.isActive != true && position > ((albums.value?.size ?: 0) - 50)) {
            // Cleared before launching so repeated scroll callbacks start no second load;
            // fetchAlbums sets it again.
            hasMoreRows = false
            loadJob = viewModelScope.launch { loadMore(artist, genre) }
        }
    }


    fun reloadAlbums(artist: Artist? = null, genre: Genre? = null) {
        // Cancelling first stops an older request from overwriting the new result.
        loadJob?.cancel()
        loadJob = viewModelScope.launch { requestAlbums(artist, genre) }
    }


    private suspend fun loadMore(artist: Artist?, genre: Genre?) = AlbumLoadMoreCoroutine(this, artist, genre)()

    private suspend fun requestAlbums(artist: Artist?, genre: Genre?) = AlbumRequestAlbumsCoroutine(this, artist, genre)()

    /**
     * An artist takes precedence over a genre when both are given.
     */
    suspend fun queryAlbums(artist: Artist?, genre: Genre?, limit: String): ArrayList<Album> {
        return when {
            artist != null -> withContext(Dispatchers.IO) { app.repository.getAlbumsByArtist(artist = artist, context = getApplication(), limit = limit) }

            genre != null -> withContext(Dispatchers.IO) { app.repository.getAlbumsByGenre(genre = genre, context = getApplication(), limit = limit) }

            else -> withContext(Dispatchers.IO) { app.repository.getAlbums(context = getApplication(), limit = limit) }

        }
    }
}
