package com.garrilin.ui.views.image

import android.content.Context
import android.util.AttributeSet

/**
 * Always laid out square, so the circle is never an oval. The measured height is replaced by the
 * width whatever height the parent allowed, so 300x120 becomes 300x300.
 */
class PerfectCircleImageView(context: Context, attrs: AttributeSet) :
    CircleImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Must run first: measuredWidth is only valid after the parent class has measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Set the height equal to the width after measuring
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
