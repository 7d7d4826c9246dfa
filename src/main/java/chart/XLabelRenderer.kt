/*
 * Draws each x-axis label's text at the screen position already stored in the label, using the
 * caller's paint.
 */
package chart

import app.ui.target.Label
import contract.LabelsDrawer
import android.graphics.Canvas
import android.graphics.Paint

internal class XLabelRenderer : LabelsDrawer {
    override fun draw(canvas: Canvas, paint: Paint, xLabels: MutableList<Label>) {
        for (label in xLabels) {
            canvas.drawText(label.label, label.screenPositionX,
                label.screenPositionY, paint)
        }
    }
}
