/*
 * Draws chart grid lines inside the inner frame: vertical lines at each x position, horizontal
 * lines at each y position, or both. The configurable direction, style, color and width are read
 * into a single shared paint. All calls to draw reuse that paint.
 */
package chart

import app.ui.target.Frame
import contract.GridDrawer
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint

internal class GridRenderer : GridDrawer {
    var gridDirection = GridDirection.FULL
    var lineStyle = LineStyle.SOLID
    var color: Int = Color.BLACK
    var strokeWidth = 5f

    /**
     * Built on first access during draw, so it captures color, strokeWidth and lineStyle as they
     * are at that moment; assignments made after the first draw do not reach the paint.
     */
    private val paint: Paint by lazy {
        Paint().apply {
            color = this@GridRenderer.color
            strokeWidth = this@GridRenderer.strokeWidth
            if (this@GridRenderer.lineStyle != LineStyle.SOLID) {
                // DASHED gives dashes 10 long with gaps of 10; any other non-solid style gives 5
                // and 5.
                val intervals = when (this@GridRenderer.lineStyle) {
                    LineStyle.DASHED -> 10f
                    else -> 5f
                }
                pathEffect = DashPathEffect(floatArrayOf(intervals, intervals), 0f)
            }
        }
    }

    override fun draw(
        canvas: Canvas,
        innerFrame: Frame,
        xAxisPositions: ArrayList<Number>,
        yAxisPositions: ArrayList<Number>,
    ) {
        // FULL passes both direction checks, so it draws the vertical and the horizontal lines;
        // each line spans the frame edge to edge.
        if (gridDirection == GridDirection.FULL || gridDirection == GridDirection.VERTICAL) {
            for (xAxisPosition in xAxisPositions) {
                canvas.drawLine(
                    xAxisPosition.toFloat(),
                    innerFrame.bottom,
                    xAxisPosition.toFloat(),
                    innerFrame.top,
                    paint,
                )
            }
        }

        if (gridDirection == GridDirection.FULL || gridDirection == GridDirection.HORIZONTAL) {
            for (yAxisPosition in yAxisPositions) {
                canvas.drawLine(
                    innerFrame.left,
                    yAxisPosition.toFloat(),
                    innerFrame.right,
                    yAxisPosition.toFloat(),
                    paint,
                )
            }
        }
    }
}
