/*
 * Parcelable pair of a name and a short value that compares by both fields and prints as its name.
 * In the parcel, the value travels as an int and is narrowed back to a short when read.
 */
package app.audio

import android.os.Parcel
import android.os.Parcelable

class NamedValue(name: String, val value: Short) : Parcelable {

    val name: String = name

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NamedValue) return false
        if (value != other.value) return false
        if (name != other.name) return false
        return true
    }

    /**
     * Mixes both fields that equals compares, so equal instances hash alike.
     */
    override fun hashCode(): Int = value * 31 + name.hashCode()

    override fun toString(): String = name

    /**
     * The order must match createFromParcel: value first, then name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(value.toInt())
        dest.writeString(name)
    }

    class NamedValueCreator : Parcelable.Creator<NamedValue> {
        override fun createFromParcel(parcel: Parcel): NamedValue {
            val value = parcel.readInt().toShort()
            // A null name read from the parcel throws here.
            return NamedValue(parcel.readString()!!, value)
        }

        override fun newArray(size: Int): Array<NamedValue?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NamedValue> = NamedValueCreator()
    }
}
