/*
 * Draws each bar as a stack of square blocks whose count follows the loudness of its sample. It
 * reuses the parent's barCount, amplitude and paint. Because onDraw does not call super, the
 * parent's line bars are not drawn here.
 */
package com.garrilin.ui.views.visualizer

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

/** Bars built from square blocks stacked from the bottom edge, one block per bar width. */
internal class SquareBarVisualizer(context: Context, attrs: AttributeSet?) : BarVisualizer(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        val bytes = waveform ?: return
        if (bytes.isEmpty() || width == 0) return
        val count = barCount.toInt()
        val barWidth = width.toFloat() / count
        val block = barWidth * 0.8f
        for (i in 0 until count) {
            val left = i * barWidth + (barWidth - block) / 2f
            // Any partial block is dropped. For example, height 200, barWidth 10 and amplitude 0.5
            // give 0.5 * 200 / 10 = 10 blocks, and silence gives none.
            val blocks = (amplitude(bytes, i, count) * height / barWidth).toInt()
            for (b in 0 until blocks) {
                // Each block sits one full bar width above the last, so the vertical gap between
                // blocks matches the 0.2 * barWidth gap between bars.
                val bottom = height - b * barWidth
                canvas.drawRect(left, bottom - block, left + block, bottom, paint)
            }
        }
    }
}
