package app.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garrilin.R

/**
 * Listener for when the [BottomSheetDialog] is shown.
 * Sets the background of the touch outside area to transparent.
 *
 * @param fragment The [PlaybackSpeedFragment] associated with this bottom sheet.
 */
class BottomSheetShowListener(private val fragment: PlaybackSpeedFragment) : DialogInterface.OnShowListener {

    /**
     * Called when the dialog is shown.
     *
     * @param dialog The dialog that is being shown.
     */
    override fun onShow(dialog: DialogInterface) {
        // The dialog can report shown after the fragment has been detached, so nothing is changed
        // then.
        if (fragment.isAdded) {
            val bottomSheetDialog = dialog as BottomSheetDialog
            // touch_outside is the bottom sheet's view around the sheet. Making it transparent
            // leaves the area behind visible.
            val window = bottomSheetDialog.findViewById<View>(R.id.touch_outside)
            window?.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
