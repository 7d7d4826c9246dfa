package com.db.williamchart.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.ui.target.DataPoint
import app.ui.target.Frame
import app.ui.target.Scale
import com.db.williamchart.data.AxisType

/**
 * The app's own copy of williamchart's line chart: [show] takes (label, value) pairs, spreads
 * them evenly over the width and scales the values between their minimum and maximum. The line
 * is drawn straight or, with [smooth], as a cubic curve through the points; labels are drawn
 * under the x axis when [axis] includes it and [labelsSize] is above zero.
 */
class LineChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var labelsSize: Float = 12f
    var labelsColor: Int = Color.GRAY
    var axis: AxisType = AxisType.XY
    var lineColor: Int = Color.BLACK
    var smooth: Boolean = false
    var lineThickness: Float = 4f

    private var points: List<DataPoint> = emptyList()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun show(entries: List<Pair<String, Float>>) {
        points = entries.map { DataPoint(it.first, it.second) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (points.isEmpty()) return
        val showLabels = labelsSize > 0f && (axis == AxisType.X || axis == AxisType.XY)
        val labelSpace = if (showLabels) labelsSize * 1.5f else 0f
        val half = lineThickness / 2f
        val frame = Frame(
            paddingLeft + half, paddingTop + half,
            width - paddingRight - half, height - paddingBottom - labelSpace - half
        )
        val scale = Scale(points.minOf { it.value }, points.maxOf { it.value })
        val stepX = if (points.size > 1) (frame.right - frame.left) / (points.size - 1) else 0f
        points.forEachIndexed { i, p ->
            p.screenPositionX = if (points.size > 1) frame.left + stepX * i else (frame.left + frame.right) / 2f
            // equal values draw a flat line through the middle
            val fraction = if (scale.length == 0f) 0.5f else (p.value - scale.min) / scale.length
            p.screenPositionY = frame.bottom - fraction * (frame.bottom - frame.top)
        }
        val path = Path()
        path.moveTo(points[0].screenPositionX, points[0].screenPositionY)
        for (i in 1 until points.size) {
            val prev = points[i - 1]
            val cur = points[i]
            if (smooth) {
                val midX = (prev.screenPositionX + cur.screenPositionX) / 2f
                path.cubicTo(midX, prev.screenPositionY, midX, cur.screenPositionY, cur.screenPositionX, cur.screenPositionY)
            } else {
                path.lineTo(cur.screenPositionX, cur.screenPositionY)
            }
        }
        linePaint.color = lineColor
        linePaint.strokeWidth = lineThickness
        canvas.drawPath(path, linePaint)
        if (showLabels) {
            labelPaint.color = labelsColor
            labelPaint.textSize = labelsSize
            for (p in points) {
                canvas.drawText(p.label, p.screenPositionX, height - paddingBottom - labelsSize * 0.3f, labelPaint)
            }
        }
    }
}
