package enums

import java.io.Serializable

/**
 * An [EnumEntries] implementation backed by an array of elements.
 */
class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int
        get() = entries.size

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    /**
     * Only the exact constant stored at its ordinal counts; getOrNull returns null for an ordinal
     * past the end, so such an element is reported absent.
     */
    override fun contains(element: @UnsafeVariance T): Boolean {
        // Allow only actual enum constants (identity comparison)
        return entries.getOrNull(element.ordinal) === element
    }

    override fun indexOf(element: @UnsafeVariance T): Int {
        // Allow only actual enum constants
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    override fun lastIndexOf(element: @UnsafeVariance T): Int {
        // Each enum constant appears at most once, so the last index equals the first.
        return indexOf(element)
    }
}
