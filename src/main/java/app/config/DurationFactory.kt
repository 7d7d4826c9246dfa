/*
 * Packs an Int or Long amount plus a DurationUnit into a raw Long in the format the existing
 * comment gives. Int amounts in SECONDS or smaller units are converted straight to nanoseconds.
 */
package app.config

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

@PublishedApi internal object DurationFactory {

    // Raw duration value: nanoseconds shifted left by one, or clamped milliseconds shifted left with the low bit set
    @PublishedApi
    internal inline fun Int.toDuration(unit: DurationUnit): Long =
        if (unit <= DurationUnit.SECONDS) {
            // Example: 5 SECONDS gives 5_000_000_000 ns, and shl 1 gives 10_000_000_000 with the
            // low bit clear.
            TimeUnitConverter.convertUnit(toLong(), unit, DurationUnit.NANOSECONDS) shl 1
        } else {
            toLong().toDuration(unit)
        }

    @PublishedApi
    internal inline fun Long.toDuration(unit: DurationUnit): Long {
        // The bound is found in the caller's unit, so the range check needs no conversion that
        // could overflow.
        val maxNsInUnit = TimeUnitConverter.convertUnit(4611686018426999999L, DurationUnit.NANOSECONDS, unit)
        if (this in -maxNsInUnit..maxNsInUnit) {
            return TimeUnitConverter.convertUnit(this, unit, DurationUnit.NANOSECONDS) shl 1
        }
        // Amounts outside the range go through TimeUnit.convert, which saturates instead of
        // overflowing; they are then clamped before being shifted and tagged.
        val clampedMillis = DurationUnit.MILLISECONDS.toTimeUnit().convert(this, unit.toTimeUnit())
            .coerceIn(-4611686018427387903L, 4611686018427387903L)
        return (clampedMillis shl 1) + 1L
    }
}
