package enums

import core.toFailure
import state.SerializedEnumHolder

/**
 * Returns a new [EnumEntries] instance for the given array of enum entries.
 *
 * The elements from the given array must be sorted in the ascending order of its ordinals;
 * every `i`-th item of the array must have its ordinal equal to `i`.
 *
 * The created [EnumEntries] instance is serializable and keeps the same order of elements.
 *
 * @param T The enum type.
 */
fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntriesList<T> = EnumEntriesList(entries)

/** Turns a [SerializedEnumHolder] into a failure built from its value; anything else is returned as is. */
internal fun unwrap(o: Any?): Any? =
    if (o is SerializedEnumHolder) toFailure(o.value) else o
