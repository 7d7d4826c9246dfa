package com.garrilin.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.mediarouter.app.MediaRouteButton
import app.menu.dispatch.isSupported
import app.util.DialogActions

/**
 * A [MediaRouteButton] that shows a prompt instead of its dialog when the context
 * is not supported.
 */
class MyMediaRoutButton : MediaRouteButton {
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs)

    /**
     * On an unsupported context, this shows the premium prompt and returns false instead of
     * running the superclass behaviour.
     */
    override fun showDialog(): Boolean {
        return if (isSupported(context)) {
            super.showDialog()
        } else {
            DialogActions.showPremiumPrompt(context)
            return false
        }
    }
}
