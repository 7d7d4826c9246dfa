package app.config

import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.annotation.StyleableRes
import app.ui.chart.ChartView
import com.google.android.gms.internal.measurement.zzpq
import com.google.android.gms.internal.measurement.zzpr
import com.google.android.gms.measurement.internal.zzfx

object AttributesUtils : FlagProvider {

    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        return (zzpq.b.a.a as zzpr).O()
    }

    inline fun ChartView.obtainStyledAttributes2(
        attrsSet: AttributeSet?,
        @StyleableRes attrsId: IntArray
    ): TypedArray {
        // Zero default style attribute and resource, so only the XML attributes and theme apply.
        // The caller must recycle the result.
        return context.theme.obtainStyledAttributes(
            attrsSet, attrsId, 0, 0
        )
    }
}
