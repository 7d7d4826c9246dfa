package com.garrilin.ui.views.image

import android.content.Context
import android.util.AttributeSet

/**
 * The height always follows the width, for example 240 wide gives 240 tall, even when the parent
 * offered less height.
 */
class SquareMultiImageView(context: Context, attrs: AttributeSet) : MultiImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Must run first so measuredWidth is set before it is copied.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Set the height equal to the width after measuring
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
