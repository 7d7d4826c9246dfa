/*
 * Declares a parcelable type that can tell whether another instance is the same item.
 */
package music.requests

import android.os.Parcelable

interface Comparable: Parcelable {

    fun isSameAs(other: Comparable?): Boolean
}
