/*
 * On confirm in BookmarkFragment, when a bookmark is set and the parent is a BookmarkListFragment,
 * it launches the view model's update with the typed text and dismisses. In any other case the
 * dialog stays open.
 */
package app.dialogs

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.bookmarks.BookmarkListFragment
import app.viewmodels.update
import kotlinx.coroutines.launch

class ConfirmClickListener(private val dialog: BookmarkFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (dialog.binding!!.inputField.text != null) {
            val fragment = dialog.parentFragment
            val bookmark = dialog.bookmark
            if (bookmark != null && fragment is BookmarkListFragment) {
                val text = dialog.binding!!.inputField.text.toString()
                val viewModel = fragment.viewModel
                val result = MutableLiveData<Boolean>()
                // The update runs in viewModelScope, so it outlives the dismissal on the next
                // line.
                viewModel.viewModelScope.launch { viewModel.update(bookmark, text, result) }
                dialog.dismiss()
            }
        }
    }
}
