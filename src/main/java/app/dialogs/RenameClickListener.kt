/*
 * Handles the rename dialog's second button. It reads the typed name, starts a RenameSongsJob in
 * the parent songs fragment's viewModelScope, and feeds the job's Exception result to an
 * ErrorHandlerFunction.
 */
package app.dialogs

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ui.songs.BaseFragment
import app.ui.songs.BaseSongsFragment
import app.ui.songs.ErrorHandlerFunction
import app.viewmodels.RenameSongsJob
import kotlinx.coroutines.launch

class RenameClickListener(
    private val fragment: RenameDialogFragment,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val binding = fragment.binding!!
        // Blank or missing input returns early and leaves the dialog open.
        if (binding.input.text == null) return
        val sequence = binding.input.text!!
        if (sequence.isBlank()) return
        val parent = fragment.parentFragment
        val song = fragment.song
        // A folder-only dialog, or one whose parent is not a BaseSongsFragment, returns here
        // without dismissing.
        if (song == null || parent !is BaseSongsFragment) return

        val viewModel = parent.viewModel

        val name = sequence.toString()
        BaseFragment.showLoadingFor(parent)
        val result = MutableLiveData<Exception?>()
        viewModel.viewModelScope.launch { RenameSongsJob(song, name, result, viewModel).run() }

        val observer = ErrorHandlerFunction(parent)
        // The result is observed on the parent, so it is still delivered after this dialog is
        // dismissed.
        result.observe(parent) { observer.invoke(it) }
        fragment.dismiss()
    }
}
