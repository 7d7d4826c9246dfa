/*
 * Swaps the arguments to sort by key descending, putting null keys last.
 */
package music.sort

internal class DescendingComparator<T>(private val key: (T) -> Comparable<*>?): Comparator<T> {
	override fun compare(a: T, b: T) = compareValues(key(b), key(a))
}
