package drawables

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Draws up to four bitmaps as one collage: one fills the bounds, two sit side by side, three put
 * one on the left half and two stacked on the right, four make a 2x2 grid.
 */
class MultiDrawable(private val bitmaps: List<Bitmap>) : Drawable() {
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        val b = bounds
        val midX = b.left + b.width() / 2
        val midY = b.top + b.height() / 2
        val cells: List<Rect> = when (bitmaps.size.coerceAtMost(4)) {
            0 -> emptyList()
            1 -> listOf(Rect(b))
            2 -> listOf(Rect(b.left, b.top, midX, b.bottom), Rect(midX, b.top, b.right, b.bottom))
            3 -> listOf(
                Rect(b.left, b.top, midX, b.bottom),
                Rect(midX, b.top, b.right, midY),
                Rect(midX, midY, b.right, b.bottom)
            )
            else -> listOf(
                Rect(b.left, b.top, midX, midY),
                Rect(midX, b.top, b.right, midY),
                Rect(b.left, midY, midX, b.bottom),
                Rect(midX, midY, b.right, b.bottom)
            )
        }
        cells.forEachIndexed { i, cell -> canvas.drawBitmap(bitmaps[i], centerCrop(bitmaps[i], cell), cell, paint) }
    }

    /** The part of the bitmap with the cell's aspect ratio, centred. */
    private fun centerCrop(bitmap: Bitmap, cell: Rect): Rect {
        if (cell.width() <= 0 || cell.height() <= 0) return Rect(0, 0, bitmap.width, bitmap.height)
        val cellRatio = cell.width().toFloat() / cell.height()
        val bitmapRatio = bitmap.width.toFloat() / bitmap.height
        return if (bitmapRatio > cellRatio) {
            val w = (bitmap.height * cellRatio).toInt()
            val left = (bitmap.width - w) / 2
            Rect(left, 0, left + w, bitmap.height)
        } else {
            val h = (bitmap.width / cellRatio).toInt()
            val top = (bitmap.height - h) / 2
            Rect(0, top, bitmap.width, top + h)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
