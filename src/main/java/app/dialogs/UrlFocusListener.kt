/*
 * When the URL field loses focus while empty, it shows the sso_url hint. Gaining focus or leaving
 * text in the field restores the url hint.
 */
package app.dialogs

import android.view.View
import app.R

class UrlFocusListener(private val dialog: AddSourceDialog) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val text = dialog.binding!!.urlInput.text
            if (text == null || text.isEmpty()) {
                dialog.binding!!.urlLayout.setHint(R.string.sso_url)
                return
            }
        }
        dialog.binding!!.urlLayout.setHint(R.string.url)
    }
}
