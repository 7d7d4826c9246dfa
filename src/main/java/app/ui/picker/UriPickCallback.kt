package app.ui.picker

import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.playlist.ui.PlaylistFragment
import app.playlist.ui.SaveThumbnailCallback
import app.util.AppUtil
import app.viewmodels.saveThumbnailCoroutine
import kotlinx.coroutines.launch

// The image picker result callback of the playlists page (cover photo of a playlist).
internal class UriPickCallback(private val referenceObject: Any) : ActivityResultCallback<Uri?> {

    /**
     * Handles the picker result; a null result means nothing was picked.
     */
    override fun onActivityResult(result: Uri?) {
        val fragment = referenceObject as PlaylistFragment
        var toProcess = result

        // Document URIs are resolved to a content URI when possible
        if (toProcess != null && DocumentsContract.isDocumentUri(fragment.requireContext(), toProcess)) {
            AppUtil.documentUriToContentUri(fragment.requireContext(), toProcess)?.let {
                toProcess = it
            }
        }

        fragment.pendingImageUri = toProcess

        if (toProcess != null) {
            val viewModel = fragment.viewModel
            // A playlist must already be selected before the picker returns. The image URI was
            // assigned just above and is non-null in this branch.
            val playlist = fragment.selectedPlaylist!!
            val imageUri = fragment.pendingImageUri!!
            val saveThumbnailLiveData = MutableLiveData<Boolean>()
            viewModel.viewModelScope.launch { saveThumbnailCoroutine(viewModel, imageUri, playlist, saveThumbnailLiveData) }
            // Tied to the view lifecycle, so the result is not delivered after the view is
            // destroyed.
            saveThumbnailLiveData.observe(
                fragment.viewLifecycleOwner,
                SaveThumbnailCallback(fragment)
            )
        } else {
            // With no image picked, the selection is cleared so a later result cannot apply to a
            // stale playlist.
            fragment.selectedPlaylist = null
        }
    }
}
