package com.garrilin.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Rotary knob of the equalizer screen (bass, virtualizer, volume boost). The knob turns over a
 * 280 degree arc starting at the bottom left; its position is [progress] in 0..[max], shown by
 * the indicator on the knob and by the lit dots around it. Dragging a finger round the centre
 * sets the progress and reports it to the listener.
 */
class EQAnalogController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnProgressChangedListener {
        fun onProgressChanged(progress: Int)
    }

    var label: String = ""
        set(value) { field = value; invalidate() }
    var max: Int = 20
        set(value) { field = value.coerceAtLeast(1); invalidate() }
    var progress: Int = 0
        set(value) { field = value.coerceIn(0, max); invalidate() }
    var accentColor: Int = Color.CYAN
        set(value) { field = value; invalidate() }
    var indicatorColor: Int = Color.CYAN
        set(value) { field = value; invalidate() }

    private var mainCircleColor = Color.rgb(0x33, 0x33, 0x33)
    private var backCircleColor = Color.rgb(0x22, 0x22, 0x22)
    private var labelColor = Color.WHITE
    private var listener: OnProgressChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setLabelColor(color: Int) { labelColor = color; invalidate() }
    fun setMainCircleColor(color: Int) { mainCircleColor = color; invalidate() }
    fun setBackCircleColor(color: Int) { backCircleColor = color; invalidate() }
    fun setOnProgressChangedListener(listener: OnProgressChangedListener?) { this.listener = listener }

    private val startAngle = 130f
    private val sweep = 280f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val textSize = 12f * resources.displayMetrics.density
        val cx = width / 2f
        val cy = (height - textSize * 1.5f) / 2f
        val radius = min(width / 2f, cy) * 0.95f
        if (radius <= 0f) return
        // dots around the knob, lit up to the current progress
        val dotRadius = radius * 0.05f
        for (i in 0..max) {
            val angle = Math.toRadians((startAngle + sweep * i / max).toDouble())
            paint.color = if (i <= progress) accentColor else backCircleColor
            canvas.drawCircle(
                cx + (radius - dotRadius) * cos(angle).toFloat(),
                cy + (radius - dotRadius) * sin(angle).toFloat(), dotRadius, paint
            )
        }
        paint.color = backCircleColor
        canvas.drawCircle(cx, cy, radius * 0.8f, paint)
        paint.color = mainCircleColor
        canvas.drawCircle(cx, cy, radius * 0.7f, paint)
        // indicator on the knob
        val angle = Math.toRadians((startAngle + sweep * progress / max).toDouble())
        paint.color = indicatorColor
        canvas.drawCircle(
            cx + radius * 0.5f * cos(angle).toFloat(),
            cy + radius * 0.5f * sin(angle).toFloat(), radius * 0.07f, paint
        )
        paint.color = labelColor
        paint.textSize = textSize
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(label, cx, height - textSize * 0.3f, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                val textSize = 12f * resources.displayMetrics.density
                val cx = width / 2f
                val cy = (height - textSize * 1.5f) / 2f
                var deg = Math.toDegrees(atan2((event.y - cy).toDouble(), (event.x - cx).toDouble())).toFloat()
                // angle measured clockwise from the start of the arc
                deg = (deg - startAngle + 360f) % 360f
                if (deg > sweep) {
                    // the gap at the bottom: snap to the nearer end
                    deg = if (deg - sweep < (360f - sweep) / 2f) sweep else 0f
                }
                val newProgress = Math.round(deg / sweep * max)
                if (newProgress != progress) {
                    progress = newProgress
                    listener?.onProgressChanged(progress)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
