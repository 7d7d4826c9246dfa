/*
 * Converts a Long between DurationUnits with TimeUnit.convert, which truncates (1500 ms gives 1 s)
 * and saturates on overflow.
 */
package app.config

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

object TimeUnitConverter {

    fun convertUnit(
        value: Long,
        sourceUnit: DurationUnit,
        targetUnit: DurationUnit
    ): Long {
        return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
    }
}
