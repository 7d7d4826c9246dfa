/*
 * A dialog click starts a blacklist update for one folder on the folder view model's coroutine
 * scope, using the boolean held in a shared reference.
 */
package app.menu

import android.content.DialogInterface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.Folder
import app.viewmodels.addToBlacklist
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class MenuClickListener(private val menu: FolderPopupMenu, private val folder: Folder, private val flag: Ref.BooleanRef):
	DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface?, which: Int) {
		val viewModel = menu.viewModel
		// The flag is read when the click happens, not at construction, so changes made to the
		// reference in between are used.
		val isChecked = flag.element
		val result = MutableLiveData<Boolean>()
		viewModel.viewModelScope.launch {
			viewModel.addToBlacklist(folder, isChecked, result)
		}
	}
}
