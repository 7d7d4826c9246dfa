/*
 * Saves only when all three fields pass validation. It sends the trimmed URL, the trimmed username
 * and the untrimmed name to the host activity's loginCallback, then dismisses.
 */
package app.dialogs

import android.view.View
import app.config.FragmentUtils

class SaveClickListener(private val dialog: AddSourceDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        if (dialog.validateInputs(checkUrl = true, checkUsername = true, checkName = true)) {
            val baseActivity = with(FragmentUtils) { dialog.baseActivity }
            if (baseActivity != null) {
                val urlString = dialog.binding!!.urlInput.text.toString().trim()
                val usernameString = dialog.binding!!.usernameInput.text.toString().trim()
                val nameString = dialog.binding!!.nameInput.text.toString()
                val callback = baseActivity.loginCallback
                callback?.onEvent(urlString, usernameString, nameString)
                // The callback is cleared after one use, so any later save reaches no callback
                // until one is set again.
                baseActivity.loginCallback = null
            }
            dialog.dismiss()
        }
    }
}
