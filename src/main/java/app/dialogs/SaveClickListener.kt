package app.dialogs

import android.view.View
import app.config.FragmentUtils
import app.util.StringUtils

class SaveClickListener(private val dialog: AddSourceDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // If any field fails, the dialog stays open with its errors shown.
        if (dialog.validateInputs(checkUrl = true, checkUsername = true, checkName = true)) {
            val baseActivity = FragmentUtils.getBaseActivity(dialog)
            if (baseActivity != null) {
                val urlString = StringUtils.trim(dialog.binding!!.urlInput.text.toString()).toString()
                val usernameString = StringUtils.trim(dialog.binding!!.usernameInput.text.toString()).toString()
                val nameString = dialog.binding!!.nameInput.text.toString()
                val callback = baseActivity.loginCallback
                callback?.onEvent(urlString, usernameString, nameString)
                // The callback is cleared after firing, so it runs at most once.
                baseActivity.loginCallback = null
            }
            // The dialog also closes when there is no base activity, and the input is then
            // dropped.
            dialog.dismiss()
        }
    }
}
