/*
 * Draws the source into a smaller pooled bitmap, then blurs its pixels in int arrays that swap
 * roles between passes. The result keeps the reduced size and ignores outWidth and outHeight.
 * equals, hashCode and the disk cache key all depend on radius and sampling, so Glide treats each
 * pair as a separate transformation.
 */
package glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that blurs an image: it is scaled down by [sampling] and blurred with a
 * box blur of [radius] pixels (one horizontal and one vertical pass, run twice, which comes close
 * to a Gaussian blur).
 */
class BlurTransformation(private val radius: Int, private val sampling: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // For example, a 1000 x 600 source with sampling 4 gives 250 x 150, and coerceAtLeast
        // keeps a very small source from giving a zero size.
        val width = (toTransform.width / sampling).coerceAtLeast(1)
        val height = (toTransform.height / sampling).coerceAtLeast(1)
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The scaled canvas lets the full-size source, drawn at the origin, fill the smaller
        // bitmap, and the filter flag smooths the downscale.
        canvas.scale(1f / sampling, 1f / sampling)
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        // Each round blurs horizontally from pixels into buffer, then vertically back into pixels,
        // so the final result is in pixels for setPixels.
        repeat(2) {
            boxBlur(pixels, buffer, width, height, true)
            boxBlur(buffer, pixels, width, height, false)
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /** Averages each channel over 2 * radius + 1 pixels along rows or columns, from src into dst. */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        for (line in 0 until lines) {
            var a = 0; var r = 0; var g = 0; var b = 0
            fun index(pos: Int) = if (horizontal) line * width + pos else pos * width + line
            val window = 2 * radius + 1
            // Positions outside the line are clamped, so edge pixels are counted repeatedly to
            // fill the first window.
            for (k in -radius..radius) {
                val p = src[index(k.coerceIn(0, length - 1))]
                a += p ushr 24; r += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
            }
            for (pos in 0 until length) {
                // Each channel sum is at most 255 * window, so its truncated average fits in 8
                // bits.
                dst[index(pos)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                // This slides the window forward by one: it drops the pixel at pos - radius and
                // adds the one at pos + radius + 1. With radius 2, after writing pos 0 it drops
                // index 0 (clamped from -2) and adds index 3.
                val out = src[index((pos - radius).coerceIn(0, length - 1))]
                val inp = src[index((pos + radius + 1).coerceIn(0, length - 1))]
                a += (inp ushr 24) - (out ushr 24)
                r += ((inp shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((inp shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (inp and 0xff) - (out and 0xff)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("glide.BlurTransformation.$radius.$sampling".toByteArray(CHARSET))
    }

    /**
     * Two transformations are equal exactly when radius and sampling match, and those are the same
     * values hashCode is built from.
     */
    override fun equals(other: Any?): Boolean =
        other is BlurTransformation && other.radius == radius && other.sampling == sampling

    override fun hashCode(): Int = "glide.BlurTransformation".hashCode() + radius * 1000 + sampling * 10
}
