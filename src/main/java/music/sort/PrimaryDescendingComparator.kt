/*
 * Orders by the primary descending comparator, but breaks ties by the secondary key compared
 * ascending, not descending.
 */
package music.sort

internal class PrimaryDescendingComparator<T>(
		private val primary: DescendingComparator<T>,
		private val secondary: (T) -> Comparable<*>?
): Comparator<T> {
	override fun compare(a: T, b: T): Int {
		val order = primary.compare(a, b)
		return if(order != 0)
				order
			else
				compareValues(secondary(a), secondary(b))
	}
}
