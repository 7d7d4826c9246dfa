package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.Artist
import app.repository.getAllArtists
import app.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ArtistViewModel(application: Application) : AndroidViewModel(application) {

    val artists = MutableLiveData<ArrayList<Artist>>()
    var loadJob: Job? = null
    /**
     * Set on every load. It is true after a reset that filled the requested count, or after any
     * nonempty page.
     */
    var hasMoreRows = false

    /**
     * Loads artists into [artists]. With reset = true the list is fetched anew,
     * otherwise the next page is appended to the current list.
     */
    suspend fun loadArtists(reset: Boolean) {

        var currentList = artists.value ?: arrayListOf()

        /**
         * On reset, reload at least 250 rows (or as many as are already loaded),
         * else request the next 250 rows after the current list
         */

        if (reset) {
            // With 400 rows shown, 400 are requested. With 30 shown, 250 are requested, so a reset
            // asks for no fewer rows than are visible.
            val totalRows = if (currentList.size > 250)
                currentList.size
            else
                250

            currentList = fetchPage(totalRows.toString())
            hasMoreRows = currentList.size >= totalRows

        } else {
            // The limit is "offset,count". With 500 rows loaded, this requests "500,250".
            val newList = fetchPage(
                currentList.size.toString() + ",250"
            )
            // Only an empty page ends paging. A short nonempty page still leaves hasMoreRows true.
            if (newList.isEmpty()) {
                hasMoreRows = false
            } else {
                hasMoreRows = true
                currentList.addAll(newList)
            }
        }

        artists.postValue(currentList)

        Logger2.debug("ArtistList", "fetch, reset = $reset, hasMoreRows = $hasMoreRows, count = ${currentList.size}")
    }

    /** Reloads the artists from the start. */
    suspend fun requestArtists() = artistRequestArtists(this)

    /**
     * Calls the top-level loadArtists on the IO dispatcher and passes the limit string through
     * unchanged.
     */
    private suspend fun fetchPage(limit: String): ArrayList<Artist> = withContext(Dispatchers.IO) {
        getAllArtists(getApplication(), limit)
    }
}
