/*
 * Shows a bottom-sheet menu for one song row. It returns at once if the fragment is detached, lets
 * the fragment adjust the inflated items for this song, and sends choices to a SongMenuListener
 * bound to the row position.
 */
package app.ui.songs

import android.view.View
import app.menu.BottomSheetMenuDialog
import app.model.Song
import com.garrilin.R

class ListMenuClickCoroutine(
    private val fragment: BaseSongsFragment,
    private val anchorView: View,
    private val song: Song,
    private val position: Int
) {
    suspend fun run() {
        if (!fragment.isAdded) return
        anchorView.isEnabled = false
        val context = fragment.requireContext()
        val menuDialog = BottomSheetMenuDialog(context)
        menuDialog.title = song.displayTitle
        menuDialog.inflateMenu(R.menu.menu_card_list)
        fragment.updateMenuItems(menuDialog, song)
        val listener = SongMenuListener(fragment, position, song)
        menuDialog.listener = listener
        menuDialog.show()
        anchorView.isEnabled = true
    }
}
