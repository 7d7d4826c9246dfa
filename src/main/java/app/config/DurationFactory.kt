package app.config

import com.google.android.gms.internal.measurement.zzpq
import com.google.android.gms.internal.measurement.zzpr
import com.google.android.gms.measurement.internal.zzfx

@PublishedApi internal object DurationFactory : FlagProvider {

    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        return (zzpq.b.a.a as zzpr).zzc()
    }

    // Raw duration value: nanoseconds shifted left by one, or clamped milliseconds shifted left with the low bit set
    @PublishedApi
    internal inline fun Int.toDuration(unit: m7.c_2): Long =
        if (unit <= m7.c_2.SECONDS) {
            // Int.MAX_VALUE seconds is about 2.1e18 ns, within range, so no range check is needed.
            TimeUnitConverter.convertUnit(toLong(), unit, m7.c_2.NANOSECONDS) shl 1
        } else {
            toLong().toDuration(unit)
        }

    @PublishedApi
    internal inline fun Long.toDuration(unit: m7.c_2): Long {
        // Largest magnitude in this unit that still converts to nanoseconds within the stored
        // range.
        val maxNsInUnit = TimeUnitConverter.convertUnit(4611686018426999999L, m7.c_2.NANOSECONDS, unit)
        if (this in -maxNsInUnit..maxNsInUnit) {
            // 3 seconds gives 3,000,000,000 ns, which shifted left by one is 6,000,000,000.
            return TimeUnitConverter.convertUnit(this, unit, m7.c_2.NANOSECONDS) shl 1
        }
        val clampedMillis = m7.c_2.MILLISECONDS.a.convert(this, unit.a)
            .coerceIn(-4611686018427387903L, 4611686018427387903L)
        // Clamped millis of 5 give a raw value of 11, and the set low bit marks millisecond
        // storage.
        return (clampedMillis shl 1) + 1L
    }
}
