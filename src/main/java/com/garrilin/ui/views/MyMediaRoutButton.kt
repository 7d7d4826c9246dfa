package com.garrilin.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.mediarouter.app.MediaRouteButton
import helpers.isSupported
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
    override fun d(): Boolean {
        return if (context.isSupported) {
            super.d()
        } else {
            DialogActions.showPremiumPrompt(context)
            return false
        }
    }
}
