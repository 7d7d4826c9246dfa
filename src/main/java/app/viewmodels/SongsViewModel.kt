/*
 * Holds a paged song list in LiveData and launches a song screen's actions in viewModelScope.
 * Loading goes through fetchAsync, either as a full reload of at least 250 rows or as an
 * "offset,count" page appended to the current list. loadMore requests a page near the list's end,
 * and loadJob keeps loads from overlapping. Most actions resolve ids through SongRepository, run
 * an action object and return a fresh LiveData that the action fills. Playlist moves are
 * serialized by a mutex.
 */
package app.viewmodels

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.menu.dispatch.getApplication
import app.model.AudioTag
import app.model.ItemLoader
import app.model.Song
import app.util.Logger2
import android.media.RingtoneManager
import app.R
import app.menu.dispatch.showToastRes
import app.repository.SongRepository
import app.source.DownloadChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SongsViewModel(application: Application) : AndroidViewModel(application) {

    val songs = MutableLiveData<ArrayList<Song>>()
    /**
     * False until a fetch finds rows; loadMore clears it before launching, and fetchAsync sets it
     * from the page result.
     */
    private var hasMoreRows = false

    /**
     * The song load in flight; fetchAsync(loader) cancels it, and loadMore does nothing while it
     * is active.
     */
    var loadJob: Job? = null

    internal suspend fun fetchAsync(loader: ItemLoader, reset: Boolean) {
        var existingList = songs.value ?: ArrayList()
        if (reset) {
            // A reload keeps at least as many rows as are shown: with 40 shown it asks for 250,
            // with 300 shown it asks for 300.
            val limit = if (existingList.size > 250) existingList.size else 250
            val result = loader.create(getApplication(this), limit.toString(), false)
            existingList = result
            // A full page means more rows may exist; if 250 are asked for and 180 return, paging
            // stops.
            hasMoreRows = result.size >= limit
        } else {
            // "offset,count" page request
            val offset = existingList.size
            // With 500 rows loaded the request is "500,250", the next 250 rows.
            val limit = offset.toString() + "," + 250
            val result = loader.create(getApplication(this), limit, false)
            // Only an empty page ends paging; a short non-empty page leaves it on, so one more
            // request confirms the end.
            if (result.isEmpty()) {
                hasMoreRows = false
            } else {
                hasMoreRows = true
                // The list that songs.value already holds is appended to in place.
                existingList.addAll(result)
            }
        }
        // Setting value again notifies observers even when the list object is the same.
        songs.value = existingList
        Logger2.debug(
            "SongList",
            "fetch, reset = $reset, hasMoreRows = $hasMoreRows, count = ${existingList.size}"
        )
    }

    fun loadMore(index: Int, loader: ItemLoader?) {
        if (!hasMoreRows || loader == null || loadJob?.isActive == true)
            return
        val songs = this.songs.value
        // Loads once the index is within 50 rows of the end: with 250 rows, index 201 triggers and
        // 200 does not.
        if (index > (songs?.size ?: 0) - 50) {
            // Cleared before launching so repeated scroll calls return early until fetchAsync sets
            // it again.
            hasMoreRows = false
            loadJob = viewModelScope.launch {
                fetchAsync(loader, false)
            }
        }
    }

    fun updateSong(
        song: Song,
        metadata: AudioTag?,
        artwork: Uri?,
        updateFileMetaData: Boolean
    ): MutableLiveData<Exception?> {
        // A new LiveData per call, filled by SongMetadataUpdateCoroutine.
        val result = MutableLiveData<Exception?>()
        viewModelScope.launch {
            SongMetadataUpdateCoroutine(
                this@SongsViewModel,
                song,
                metadata,
                artwork,
                updateFileMetaData,
                result
            ).invoke()
        }
        return result
    }

    /** Tags of an album's songs; the same update as [updateSong]. */
    fun updateTags(song: Song, metadata: AudioTag?, artwork: Uri?, updateFileMetaData: Boolean) =
        updateSong(song, metadata, artwork, updateFileMetaData)

    /** Reloads the songs of [loader] from the start; a running load is cancelled first. */
    fun fetchAsync(loader: ItemLoader?) {
        // Cancelling first stops an older load from finishing later and overwriting songs.
        loadJob?.cancel()
        loadJob = viewModelScope.launch { RequestSongsJob(loader, this@SongsViewModel).run() }
    }

    /** The queue to play when [song] is tapped: the listed songs, or the song alone. */
    fun playSong(song: Song): MutableLiveData<ArrayList<Song>> {
        val listed = songs.value
        // Copying protects the queue from pages that fetchAsync later appends to songs in place.
        return MutableLiveData(if (listed != null && listed.contains(song)) ArrayList(listed) else arrayListOf(song))
    }

    private suspend fun songsOf(ids: Collection<Long>) = SongRepository.loadSongsByIds(ids, true)

    /**
     * The LiveData is returned at once and the block fills it later; if the block throws or the
     * scope is cleared first, observers get no value.
     */
    private fun launchForResult(block: suspend (MutableLiveData<Boolean>) -> Unit): MutableLiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        viewModelScope.launch { block(result) }
        return result
    }

    fun blacklistSongs(ids: Collection<Long>) =
        launchForResult { songsAddToBlacklistBatchCoroutine(this, songsOf(ids), it) }

    fun addToBlacklist(song: Song) = launchForResult { songsAddToBlacklistCoroutine(this, song, it) }

    fun addToFavorites(ids: Collection<Long>) =
        launchForResult { songsAddToFavoritesBatchCoroutine(this, songsOf(ids), it) }

    fun addToFavorites(song: Song) = launchForResult { songsAddToFavoritesCoroutine(this, song, it) }

    fun removeFromBlacklist(ids: Collection<Long>) =
        launchForResult { songsRemoveBlacklistedListAction(songsOf(ids), it) }

    fun removeFromBlacklist(song: Song) = launchForResult { songsRemoveFromBlacklistAction(song, it) }

    fun removeFromFavorites(ids: Collection<Long>) =
        launchForResult { songsRemoveFavoritesListAction(songsOf(ids), it) }

    fun removeFromFavorites(song: Song) = launchForResult { songsRemoveFromFavoritesAction(song, it) }

    /** Removes the songs' rows from the library; their files stay. */
    fun removeFromLibrary(ids: Collection<Long>) =
        launchForResult { songsRemoveFromListingTask(songsOf(ids), this, it) }

    fun removeFromLibrary(song: Song) = launchForResult { songsRemoveFromListing(song, this, it) }

    fun removeFromPlaylist(ids: Collection<Long>, playlistId: Long) =
        launchForResult { songsRemoveFromPlaylistAll(songsOf(ids), playlistId.toInt(), it) }

    fun removeFromPlaylist(playlistId: Int, song: Song) =
        launchForResult { songsRemoveFromPlaylist(playlistId, song, it) }

    /** One drag's moves each read the orders the one before wrote: they run one at a time, in order. */
    private val playlistMoves = Mutex()

    /** Moves [from] to the place of [to] in the playlist's own order (song_order). */
    fun moveInPlaylist(playlistId: Int, from: Song, to: Song) =
        launchForResult { playlistMoves.withLock { SongsMoveInPlaylistCoroutine(it, playlistId, from, to)() } }

    fun addToQueue(ids: Collection<Long>) {
        viewModelScope.launch { AddToQueueCoroutine(songsOf(ids))() }
    }

    fun playSongs(ids: Collection<Long>) {
        viewModelScope.launch { songsPlayAction(songsOf(ids)) }
    }

    fun playNext(ids: Collection<Long>) {
        viewModelScope.launch { songsPlayNextAction(songsOf(ids)) }
    }

    fun saveOffline(ids: Collection<Long>) =
        launchForResult { SaveOfflineResultJob(this, songsOf(ids), it).run() }

    fun removeOffline(song: Song) = launchForResult { songsRemoveOffline(this, song, it) }

    /**
     * Suspends in the caller's coroutine instead of viewModelScope, so cancellation follows the
     * caller.
     */
    suspend fun shuffleSongs(ids: Collection<Long>) = ShuffleAllShuffleAction(ids)()

    suspend fun shuffleAll(loader: ItemLoader) = ShuffleAllFetchAction(loader, this)()

    /** Deletes the song's file at its source and then its row; the result is null or the error. */
    fun deleteSong(song: Song): MutableLiveData<Exception?> {
        val result = MutableLiveData<Exception?>()
        viewModelScope.launch { SongsDeleteCoroutine(song, result, this@SongsViewModel)() }
        return result
    }

    /** Makes a song stored on the device the default ringtone. */
    fun setAsRingtone(song: Song) = launchForResult { result ->
        val context = getApplication<Application>()
        // && short-circuits: a song that is not local skips the system call and counts as failed.
        val done = DownloadChecker.isLocal(song) && try {
            withContext(Dispatchers.IO) {
                // Writing the default ringtone changes system settings; if that is refused, the
                // call throws and the catch reports failure.
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, song.fileUri)
            }
            true
        } catch (e: Exception) {
            Logger2.logError("SongList", e)
            false
        }
        // The toast and the result report the same outcome.
        context.showToastRes(if (done) R.string.msg_ringtone_set else R.string.msg_ringtone_failed)
        result.value = done
    }
}
