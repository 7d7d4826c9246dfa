package app.equalizer

import android.content.DialogInterface
import com.garrilin.ui.screens.equalizer.EqualizerActivity

/** Close button of the "could not open the equalizer" dialog: leaves the screen. */
class SettingsDialogListener(private val activity: EqualizerActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
