/*
 * Orders items by key ascending; compareValues puts null keys before non-null ones.
 */
package music.sort

internal class AscendingComparator<T>(private val key: (T) -> Comparable<*>?): Comparator<T> {
	override fun compare(a: T, b: T) = compareValues(key(a), key(b))
}
