package app.config

import com.google.android.gms.internal.measurement.zzpq
import com.google.android.gms.internal.measurement.zzpr
import com.google.android.gms.measurement.internal.zzfx

object TimeUnitConverter: FlagProvider {
    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        return (zzpq.b.a.a as zzpr).M()
    }

    fun convertUnit(
        value: Long,
        sourceUnit: m7.c_2,
        targetUnit: m7.c_2
    ): Long {
        // The value comes first and then the source unit, while convert is called on the target
        // unit.
        return targetUnit.a.convert(value, sourceUnit.a)
    }
}
