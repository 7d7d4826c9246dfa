/*
 * A sealed scope, either all items or only changes, for an optional source id. It can be written
 * to a Parcel and matched through isSameAs. Each subclass keeps its own sourceID and passes it up
 * as the base sourceId, so both always hold the same value. A match needs the same subclass and
 * equal ids, with null counting as a value.
 */
package music.requests

import android.os.Parcel
import android.os.Parcelable

sealed class SourceScope(val sourceId: String?) : Comparable, Parcelable {
  data class All(val sourceID: String? = null) : SourceScope(sourceID) {
    override fun isSameAs(other: Comparable?): Boolean {
      // Compares the local sourceID with the other object's base sourceId, which the constructor
      // set to the same value, so two All(null) objects match.
      return other is All && sourceID == other.sourceId
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, i: Int) {
      dest.writeString(sourceID)
    }

    companion object {
      @JvmField val CREATOR = object : Parcelable.Creator<All> {
        override fun createFromParcel(parcel: Parcel) = All(parcel.readString())

        override fun newArray(size: Int): Array<All?> = arrayOfNulls(size)
      }
    }
  }

  data class Changes(val sourceID: String? = null) : SourceScope(sourceID) {
    override fun isSameAs(other: Comparable?): Boolean {
      return other is Changes && sourceID == other.sourceId
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, i: Int) {
      dest.writeString(sourceID)
    }

    companion object {
      @JvmField val CREATOR = object : Parcelable.Creator<Changes> {
        override fun createFromParcel(parcel: Parcel) = Changes(parcel.readString())

        override fun newArray(size: Int): Array<Changes?> = arrayOfNulls(size)
      }
    }
  }
}
