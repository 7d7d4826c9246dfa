/*
 * Fills its bounds with horizontal bands, one per color, in array order from top to bottom, each
 * of the same integer height. Its intrinsic size is 55 dp square, and alpha and color filters are
 * ignored.
 */
package ui.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import app.menu.dispatch.dpToPx

class StripeDrawable(private val colors: IntArray) : Drawable() {
    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top
        val paint = Paint()
        // Example: height 10 with 3 colors gives stripeHeight 3 and remainingHeight 1. The bands
        // cover rows 0–3, 3–6 and 6–9. The row 9–10 is then drawn with the paint still set to the
        // last color.
        val stripeHeight = height / colors.size
        val remainingHeight = height % colors.size
        for (i in colors.indices) {
            paint.color = colors[i]
            canvas.drawRect(
                0f,
                (i * stripeHeight).toFloat(),
                width.toFloat(),
                ((i + 1) * stripeHeight).toFloat(),
                paint,
            )
        }
        // fill the rows left over by the integer division with the last color
        if (remainingHeight > 0) {
            canvas.drawRect(
                0f,
                (colors.size * stripeHeight).toFloat(),
                width.toFloat(),
                (colors.size * stripeHeight + remainingHeight).toFloat(),
                paint,
            )
        }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.OPAQUE

    override fun getIntrinsicWidth(): Int = 55.dpToPx()

    override fun getIntrinsicHeight(): Int = 55.dpToPx()
}
