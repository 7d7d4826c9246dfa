package com.garrilin.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that shows the neighbouring pages beside the current one (the layout gives it
 * side padding and clipToPadding="false").
 */
class MultiViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    init {
        offscreenPageLimit = 2
    }
}
