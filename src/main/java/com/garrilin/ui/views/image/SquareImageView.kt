/*
 * An image view kept square: after AppCompatImageView measures itself, its measured height is
 * replaced with its measured width.
 */
package com.garrilin.ui.views.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquareImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Set the height equal to the width after measuring
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
