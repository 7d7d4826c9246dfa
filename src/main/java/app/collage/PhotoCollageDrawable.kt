/*
 * Draws up to four photos as a collage inside the drawable's bounds. Each valid bounds change
 * rebuilds photoItems: every source bitmap is cropped to a bounds-sized copy and paired with a
 * target rectangle, chosen by how many bitmaps were given. draw then paints the items in list
 * order with the shared paint, so later items cover earlier ones. With zero or more than four
 * bitmaps nothing is drawn.
 */
package app.collage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

class PhotoCollageDrawable(val bitmaps: ArrayList<Bitmap>) : Drawable() {

    data class PhotoItem(
        val bitmap: Bitmap,
        val position: Rect
    )

    val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Rebuilt on every valid bounds change and read by draw; list order is paint order.
     */
    val photoItems = ArrayList<PhotoItem>()

    companion object {
        // Scales the bitmap to cover outWidth x outHeight and centers it; null when the config is unknown
        @JvmStatic
        fun Bitmap.cropToFill(outWidth: Int, outHeight: Int): Bitmap? {
            val width = width
            val height = height
            val scaleWidth = outWidth.toFloat() / width
            val scaleHeight = outHeight.toFloat() / height
            // Taking the larger ratio makes the scaled image cover both dimensions; the overflow
            // is split evenly and clipped. For example, a 400x200 bitmap into 100x100 gives ratios
            // 0.25 and 0.5, scale 0.5, size 200x100, left -50 and top 0, so 50 pixels are cut from
            // each side.
            val finalScale = if (scaleWidth < scaleHeight) scaleHeight else scaleWidth
            val scaledWidth = width * finalScale
            val scaledHeight = height * finalScale
            val left = (outWidth - scaledWidth) / 2
            val top = (outHeight - scaledHeight) / 2

            val targetRect = RectF(left, top, left + scaledWidth, top + scaledHeight)
            val dest = Bitmap.createBitmap(outWidth, outHeight, config ?: return null)
            val canvas = Canvas(dest)
            canvas.drawBitmap(this, null, targetRect, null)
            return dest
        }
    }

    override fun setAlpha(alpha: Int) {
        // Stored on the shared paint, so it applies to every item on the next draw.
        paint.alpha = alpha
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun draw(canvas: Canvas) {
        for (photoItem in photoItems) {
            // The drawable's bounds serve as the source rectangle and the item's position as the
            // destination, so each cropped bitmap is scaled into its cell.
            canvas.drawBitmap(photoItem.bitmap, bounds, photoItem.position, paint)
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        // Returning before clear() keeps the previous items. Bitmap.createBitmap throws
        // IllegalArgumentException for a zero or negative size, which cropToFill would otherwise
        // reach.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return
        }

        photoItems.clear()

        // Apply paint settings for high-quality rendering
        paint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }

        // Every bitmap is cropped to the full bounds size, whatever cell it lands in. A bitmap
        // whose cropToFill returns null is skipped, and its cell stays unfilled.
        when (bitmaps.size) {
            1 -> {
                val bitmapImage = bitmaps[0].cropToFill(getBounds().width(), getBounds().height())
                if (bitmapImage != null) {
                    photoItems.add(PhotoItem(bitmapImage, Rect(0, 0, getBounds().width(), getBounds().height())))
                }
            }

            2 -> {
                val bitmapImage0 = bitmaps[0].cropToFill(getBounds().width(), getBounds().height())
                val bitmapImage1 = bitmaps[1].cropToFill(getBounds().width(), getBounds().height())
                if (bitmapImage0 != null) {
                    // The first photo fills the whole bounds; the second is added after it and so
                    // is painted over it from the horizontal midpoint.
                    photoItems.add(PhotoItem(bitmapImage0, Rect(0, 0, getBounds().width(), getBounds().height())))
                }
                if (bitmapImage1 != null) {
                    photoItems.add(PhotoItem(bitmapImage1, Rect(getBounds().width() / 2, 0, getBounds().width() / 2 + getBounds().width(), getBounds().height())))
                }
            }

            3 -> {
                val bitmapImage0 = bitmaps[0].cropToFill(getBounds().width(), getBounds().height())
                val bitmapImage1 = bitmaps[1].cropToFill(getBounds().width(), getBounds().height())
                val bitmapImage2 = bitmaps[2].cropToFill(getBounds().width(), getBounds().height())
                if (bitmapImage0 != null) {
                    // The first photo fills the bounds, then the top-right and bottom-right
                    // quarters are painted over it, leaving its left half visible.
                    photoItems.add(PhotoItem(bitmapImage0, Rect(0, 0, getBounds().width(), getBounds().height())))
                }
                if (bitmapImage1 != null) {
                    photoItems.add(PhotoItem(bitmapImage1, Rect(getBounds().width() / 2, 0, getBounds().width(), getBounds().height() / 2)))
                }
                if (bitmapImage2 != null) {
                    photoItems.add(PhotoItem(bitmapImage2, Rect(getBounds().width() / 2, getBounds().height() / 2, getBounds().width(), getBounds().height())))
                }
            }

            4 -> {
                val bitmapImage0 = bitmaps[0].cropToFill(getBounds().width(), getBounds().height())
                val bitmapImage1 = bitmaps[1].cropToFill(getBounds().width(), getBounds().height())
                val bitmapImage2 = bitmaps[2].cropToFill(getBounds().width(), getBounds().height())
                val bitmapImage3 = bitmaps[3].cropToFill(getBounds().width(), getBounds().height())
                if (bitmapImage0 != null) {
                    // A 2x2 grid filled in the order top-left, bottom-left, top-right,
                    // bottom-right. With odd sizes, integer division gives the right or bottom
                    // cells the extra pixel: a width of 201 makes the left cells 100 and the right
                    // cells 101 wide.
                    photoItems.add(PhotoItem(bitmapImage0, Rect(0, 0, getBounds().width() / 2, getBounds().height() / 2)))
                }
                if (bitmapImage1 != null) {
                    photoItems.add(PhotoItem(bitmapImage1, Rect(0, getBounds().height() / 2, getBounds().width() / 2, getBounds().height())))
                }
                if (bitmapImage2 != null) {
                    photoItems.add(PhotoItem(bitmapImage2, Rect(getBounds().width() / 2, 0, getBounds().width(), getBounds().height() / 2)))
                }
                if (bitmapImage3 != null) {
                    photoItems.add(PhotoItem(bitmapImage3, Rect(getBounds().width() / 2, getBounds().height() / 2, getBounds().width(), getBounds().height())))
                }
            }
        }
    }

}
