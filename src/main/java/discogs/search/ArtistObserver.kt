package discogs.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.folder.FunctionObserver
import com.garrilin.discogs.ui.DiscogsSearchActivity
import discogs.model.TrackMetadata
import kotlinx.coroutines.launch

/**
 * Saves the picked Discogs artist as the info of the artist searched for (the query), then closes
 * the screen. A failed load only closes the loading dialog.
 */
internal class ArtistObserver(private val activity: DiscogsSearchActivity) : (TrackMetadata?) -> Unit {
    override fun invoke(artist: TrackMetadata?) {
        activity.dismissLoadingDialog()
        if (artist == null) return
        val saved = MutableLiveData<Boolean>()
        activity.viewModel.viewModelScope.launch { saveTask(activity.initialQuery, artist, saved) }
        saved.observe(activity, FunctionObserver<Boolean> { activity.finish() })
    }
}
