/*
 * Bridges the remove-folder dialog's positive button to the view model. The click launches work in
 * the owner's viewModelScope, so it ends with that view model. It reads the shared checked flag
 * only at that moment.
 */
package app.menu

import android.content.DialogInterface

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.model.Folder
import app.viewmodels.removeFromListing

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

/**
 * Confirms the remove folder dialog and starts the removal with the checkbox state.
 */
class ConfirmClickListener(
    val owner: FolderPopupMenu,
    val folder: Folder,
    val checked: Ref.BooleanRef
) : DialogInterface.OnClickListener {

    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {

        owner.viewModel.viewModelScope.launch {
            val data = MutableLiveData<Boolean>()
            // checked.element is read when the button is pressed, so the last checkbox toggle
            // wins; the new LiveData is not observed here.
            owner.viewModel.removeFromListing(folder, checked.element, data)
        }
    }

}
