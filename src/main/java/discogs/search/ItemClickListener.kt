/*
 * Opens details for a tapped search row. A release row loads release metadata and leads to the
 * import dialog, and an artist row loads artist data for ArtistObserver. Each click creates a
 * fresh LiveData, starts the request in the view model's scope and observes it with the activity
 * as lifecycle owner.
 */
package discogs.search

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.folder.FunctionObserver
import discogs.model.ArtistSearchResult
import discogs.model.ReleaseMetadata
import discogs.model.TrackMetadata
import kotlinx.coroutines.launch

internal class ItemClickListener(private val adapter: SearchAdapter, private val item: ArtistSearchResult.ArtistInfo) : View.OnClickListener {
    override fun onClick(view: View?) {
        // If the adapter has no activity attached, the click does nothing.
        adapter.activity?.also { activity ->

            val viewModel = activity.viewModel

            // Any other type value is ignored and shows no loading dialog.
            when (item.type) {
                "release" -> {
                    activity.showLoadingDialog()

                    val id = item.id
                    // A new LiveData per click means this observer only receives the result of
                    // this tap's request.
                    val data = MutableLiveData<ReleaseMetadata?>()
                    viewModel.viewModelScope.launch { requestReleaseTask(viewModel, id, data) }
                    data.observe(activity, FunctionObserver(ImportDialogObserver(activity)))
                }

                "artist" -> {
                    activity.showLoadingDialog()

                    val id = item.id
                    val data = MutableLiveData<TrackMetadata?>()
                    viewModel.viewModelScope.launch { requestArtistTask(viewModel, id, data) }
                    data.observe(activity, FunctionObserver(ArtistObserver(activity)))

                }
            }
        }
    }
}
