/*
 * When the sheet is shown, it makes the standard bottom-sheet container transparent and expands
 * it.
 */
package app.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import app.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class SheetShowListener(private val dialog: AddSourceDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // The isAdded check skips all styling once the fragment is detached. The parameter named
        // dialog is the shown DialogInterface, while this.dialog is the fragment.
        if (this.dialog.isAdded) {
            val sheet = dialog as BottomSheetDialog
            val layout = sheet.findViewById<View>(R.id.design_bottom_sheet)
            if (layout != null) {
                layout.setBackgroundColor(Color.TRANSPARENT)
                sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
