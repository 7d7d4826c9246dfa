/*
 * Handles a choice from the sleep-timer list dialog, where which is the index of the chosen item.
 * Indexes 0 to 3 start a fixed timer and show a confirmation toast. Index 4 opens a numeric-input
 * dialog whose confirm button is handled by CustomSleepTimerListener. Any other index does
 * nothing.
 */
package app.ui.listeners

import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.menu.dispatch.resolveColorAttr
import app.menu.dispatch.showToast
import app.ui.songs.BaseActivity
import com.garrilin.R
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import player.MusicPlayer

class SleepTimerDialogListener(val activity: BaseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                MusicPlayer.startSleepTimer(5.minutes.inWholeMilliseconds)
                val text = activity.getString(R.string.sleep_set_toast, 5)
                activity.showToast(text)
            }
            1 -> {
                MusicPlayer.startSleepTimer(10.minutes.inWholeMilliseconds)
                val text = activity.getString(R.string.sleep_set_toast, 10)
                activity.showToast(text)
            }
            2 -> {
                // The timer takes milliseconds, so 30 minutes becomes 1,800,000.
                MusicPlayer.startSleepTimer(30.minutes.inWholeMilliseconds)
                val text = activity.getString(R.string.sleep_set_toast, 30)
                activity.showToast(text)
            }
            3 -> {
                MusicPlayer.startSleepTimer(1.hours.inWholeMilliseconds)
                // The one-hour preset uses its own hour-worded string, passing 1 rather than 60
                // minutes.
                val text = activity.getString(R.string.sleep_set_toast_hour, 1)
                activity.showToast(text)
            }
            4 -> {
                val et = EditText(activity)
                et.inputType = InputType.TYPE_CLASS_NUMBER
                // The input text colour is set from the theme's menuTextColor attribute.
                et.setTextColor(activity.resolveColorAttr(R.attr.menuTextColor))
                AlertDialog.Builder(activity)
                    .setTitle(R.string.sleep_set_custom_minutes)
                    .setView(et)
                    .setPositiveButton(R.string.sleep_start, CustomSleepTimerListener(et, activity))
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        }
    }
}
