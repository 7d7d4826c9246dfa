/*
 * Signs a cloud source out. It clears the source's stored data, stops the sync, download and
 * backup services, runs the source's own sign-out, clears the player queue and asks for a
 * song-list refresh. The result always reaches signedOutState. It is true only if every step
 * completed; any exception is logged against the source id and leaves it false.
 */
package app.source.ui

import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import app.db.AppDatabase
import app.db.clearSourceData
import app.menu.dispatch.sendRefreshSongList
import app.util.Logger2
import com.garrilin.backup.BackupService
import com.garrilin.source.downloader.SPDownloadService
import com.garrilin.source.sync.FileSyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import player.MusicPlayer
import app.source.CloudSource

suspend fun signOut(source: CloudSource, viewModel: SourceViewModel, signedOutState: MutableLiveData<Boolean>) {

    var signedOut = false
    try {
        /* Clear source data from database */
        val database = AppDatabase.SqlHelpers.instance
        // Only the database clear is moved to IO; the later steps run on the caller's dispatcher.
        withContext(Dispatchers.IO) {
            clearSourceData(database, source.id)
        }

        val application = viewModel.getApplication<Application>()
        /* Stop running services */
        application.stopService(Intent(
            application, FileSyncService::class.java))
        application.stopService(Intent(
            application, SPDownloadService::class.java))
        application.stopService(Intent(
            application, BackupService::class.java))

        /* Call sign out delegate method */
        source.signOut(application)
        MusicPlayer.clearQueue()
        application.sendRefreshSongList()

        signedOut = true
    } catch (e: Exception) {
        Logger2.logError(source.id, e)
    } finally {
        // This runs in finally, so observers get a result on success and on failure alike.
        // LiveData.value may only be set on the main thread, so this function must be called from
        // a main-thread coroutine.
        signedOutState.value = signedOut
    }
}
