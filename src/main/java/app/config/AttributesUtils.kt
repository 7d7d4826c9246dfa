/*
 * Resolves styled attributes for a ChartView through its context's theme; the zero default style
 * attribute and resource mean only the AttributeSet and theme supply values.
 */
package app.config

import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.annotation.StyleableRes
import app.ui.chart.ChartView

object AttributesUtils {

    inline fun ChartView.obtainStyledAttributes2(
        attrsSet: AttributeSet?,
        @StyleableRes attrsId: IntArray
    ): TypedArray {
        return context.theme.obtainStyledAttributes(
            attrsSet, attrsId, 0, 0
        )
    }
}
