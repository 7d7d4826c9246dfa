/*
 * Fetches release metadata by id on the IO dispatcher and delivers it to the given LiveData, or
 * delivers null after logging any exception.
 */
package discogs.search

import androidx.lifecycle.MutableLiveData
import android.app.Application
import app.util.Logger2
import discogs.GetReleaseCall
import discogs.model.ReleaseMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Request release details
 */
internal suspend fun requestReleaseTask(viewModel: DiscogsViewModel, releaseId: Long, data: MutableLiveData<ReleaseMetadata?>) {
    // A null value reaches ImportDialogObserver, which finishes with a cancelled result when the
    // screen was started for one. The value is set on the caller's dispatcher once withContext
    // returns.
    data.value = try {
        val application = viewModel.getApplication<Application>()
        withContext(Dispatchers.IO) {
            GetReleaseCall(
                releaseId,
                application
            ).execute()
        }
    } catch (e: Exception) {
        Logger2.logException(e)
        null
    }
}
