package app.dialogs

import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Click listener for editing the speed input field.
 *
 * @param fragment The [PlaybackSpeedFragment] associated with this listener.
 */
class SpeedInputClickListener(private val fragment: PlaybackSpeedFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // This only acts if the field actually takes focus. It moves the caret to the end of the
        // text and asks for the keyboard.
        if (fragment.binding!!.speedInput.requestFocus()) {
            fragment.binding!!.speedInput.setSelection(fragment.binding!!.speedInput.text.length)
            val imm = fragment.requireContext().getSystemService(InputMethodManager::class.java)
            imm?.showSoftInput(fragment.binding!!.speedInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
