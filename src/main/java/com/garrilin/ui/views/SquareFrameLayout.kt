package com.garrilin.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A layout that arranges its children in a square frame whose size follows
 * the width measure spec.
 */
class SquareFrameLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is measured under the width's constraints. For example, exactly 300 px wide gives
        // 300 px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec) // Note that both are 'width'
    }
}
