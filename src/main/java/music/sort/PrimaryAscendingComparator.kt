/*
 * Orders by the primary ascending comparator and breaks ties by the secondary key, also compared
 * ascending.
 */
package music.sort

internal class PrimaryAscendingComparator<T>(
		private val primary: AscendingComparator<T>,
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
