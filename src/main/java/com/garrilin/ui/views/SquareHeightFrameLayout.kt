package com.garrilin.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A layout that arranges its children in a square frame whose size follows
 * the height measure spec.
 */
class SquareHeightFrameLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is measured under the height's constraints. For example, exactly 200 px tall gives
        // 200 px wide.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec) // Note that both are 'height'
    }
}
