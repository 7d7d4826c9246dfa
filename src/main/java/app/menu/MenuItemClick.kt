package app.menu

import android.view.MenuItem
import android.view.View

/**
 * Click on a row of the bottom sheet: closes the sheet and hands the item to its listener.
 */
class MenuItemClick(
    val owner: BottomSheetMenuDialog,
    val item: MenuItem
) : View.OnClickListener {

    override fun onClick(view: View?) {
        owner.dialog?.dismiss()
        owner.listener?.onItemClick(item)
    }
}
