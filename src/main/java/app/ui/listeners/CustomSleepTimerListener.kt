/*
 * Handles the OK button of the custom sleep-timer dialog by turning the typed minutes into
 * milliseconds for MusicPlayer.startSleepTimer and confirming with a toast.
 */
package app.ui.listeners

import android.content.DialogInterface
import android.widget.EditText
import app.menu.dispatch.showToast
import app.ui.songs.BaseActivity
import com.garrilin.R
import kotlin.time.Duration.Companion.minutes
import player.MusicPlayer

class CustomSleepTimerListener(val input: EditText, val activity: BaseActivity): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val minutes = input.text.toString().toIntOrNull()
        // toIntOrNull yields null for empty, non-numeric or out-of-range text, so that input and
        // zero or negative values are ignored without feedback; "45" becomes 2,700,000 ms.
        if (minutes != null && minutes > 0) {
            val duration = minutes.minutes.inWholeMilliseconds
            MusicPlayer.startSleepTimer(duration)
            val text = activity.getString(R.string.sleep_set_toast, minutes)
            activity.showToast(text)
        }
    }
}
