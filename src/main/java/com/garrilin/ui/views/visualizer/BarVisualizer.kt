package com.garrilin.ui.views.visualizer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import app.ui.views.VisualizerView
import kotlin.math.abs

/**
 * Vertical bars standing on the bottom edge, [setDensity] of them across the width; each bar's
 * height is the loudness of the waveform sample at its position (8-bit unsigned, centred on 128).
 */
internal open class BarVisualizer(context: Context, attrs: AttributeSet?) : VisualizerView(context, attrs) {

    protected var barCount: Float = 50f

    /** Number of bars across the width, kept within 10 to 256. */
    fun setDensity(density: Float) {
        barCount = density.coerceIn(10f, 256f)
        invalidate()
    }

    override fun setup() {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    /** Loudness of the sample under bar [index] of [count], from 0 to 1. */
    protected fun amplitude(bytes: ByteArray, index: Int, count: Int): Float {
        val pos = (index.toLong() * bytes.size / count).toInt().coerceIn(0, bytes.size - 1)
        val sample = (bytes[pos].toInt() and 0xff) - 128
        return abs(sample) / 128f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bytes = waveform ?: return
        if (bytes.isEmpty() || width == 0) return
        val count = barCount.toInt()
        val barWidth = width.toFloat() / count
        paint.strokeWidth = barWidth * 0.8f
        for (i in 0 until count) {
            val x = i * barWidth + barWidth / 2f
            val top = height - amplitude(bytes, i, count) * height
            canvas.drawLine(x, height.toFloat(), x, top, paint)
        }
    }
}
