package app.ui.picker

import O0.f1_2
import O0.h1_2
import Z1.s_2
import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.playlist.ui.AddToPlaylistFragment
import app.playlist.ui.SaveThumbnailCallback
import app.util.AppUtil
import app.viewmodels.SaveThumbnailCoroutine
import kotlinx.coroutines.launch

// Serves both as the image picker result callback and as a listener event.
internal class UriPickCallback(private val referenceObject: Object) : ActivityResultCallback<Uri?>, s_2.a_2<Any?> {

    /**
     * Handles the picker result; a null result means nothing was picked. Only this path casts the
     * reference to AddToPlaylistFragment.
     */
    override fun onActivityResult(result: Uri?) {
        val fragment = referenceObject as AddToPlaylistFragment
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
            val saveThumbnailLiveData = MutableLiveData<Any?>()
            viewModel.viewModelScope.launch { SaveThumbnailCoroutine(viewModel, imageUri, playlist, saveThumbnailLiveData) }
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

    /**
     * Only this path casts the reference to f1_2.
     */
    override fun invoke(receiver: Any?): Unit {
        val info = referenceObject as f1_2

        (receiver as h1_2.c_2).N(info.f)
    }
}
