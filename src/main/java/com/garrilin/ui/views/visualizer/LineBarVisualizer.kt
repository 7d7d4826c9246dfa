package com.garrilin.ui.views.visualizer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import app.ui.views.VisualizerView
import kotlin.math.abs

/**
 * Bars mirrored about the horizontal middle line, [setDensity] of them across the width, each as
 * tall as the loudness of its waveform sample; the middle line itself is drawn when
 * [setShowMiddleLine] is on.
 */
internal class LineBarVisualizer(context: Context, attrs: AttributeSet?) : VisualizerView(context, attrs) {

    private var barCount: Float = 50f

    /** Number of bars across the width, kept within 10 to 256. */
    fun setDensity(density: Float) {
        barCount = density.coerceIn(10f, 256f)
        invalidate()
    }

    private var showMiddleLine = false

    fun setShowMiddleLine(show: Boolean) {
        showMiddleLine = show
        invalidate()
    }

    override fun setup() {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val middle = height / 2f
        if (showMiddleLine) {
            paint.strokeWidth = 1f * resources.displayMetrics.density
            canvas.drawLine(0f, middle, width.toFloat(), middle, paint)
        }
        val bytes = waveform ?: return
        if (bytes.isEmpty() || width == 0) return
        val count = barCount.toInt()
        val barWidth = width.toFloat() / count
        paint.strokeWidth = barWidth * 0.7f
        for (i in 0 until count) {
            val pos = (i.toLong() * bytes.size / count).toInt().coerceIn(0, bytes.size - 1)
            val amplitude = abs((bytes[pos].toInt() and 0xff) - 128) / 128f
            val x = i * barWidth + barWidth / 2f
            val half = amplitude * middle
            canvas.drawLine(x, middle - half, x, middle + half, paint)
        }
    }
}
