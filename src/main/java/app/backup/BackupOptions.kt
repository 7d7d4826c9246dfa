/*
 * Carries the eight backup toggles between components as a Parcelable, storing each Boolean as an
 * Int: 1 for true, 0 for false.
 */
package app.backup

import android.os.Parcel
import android.os.Parcelable

internal data class BackupOptions(
  val metadata: Boolean,
  val favorites: Boolean,
  val playlist: Boolean,
  val sortOrder: Boolean,
  val blacklist: Boolean,
  val equalizer: Boolean,
  val bookmarks: Boolean,
  val isOnline: Boolean
) : Parcelable {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The write order must match the read order in createFromParcel field by field. Swapping two
    // lines would silently swap those two options.
    dest.writeInt(if (metadata) 1 else 0)
    dest.writeInt(if (favorites) 1 else 0)
    dest.writeInt(if (playlist) 1 else 0)
    dest.writeInt(if (sortOrder) 1 else 0)
    dest.writeInt(if (blacklist) 1 else 0)
    dest.writeInt(if (equalizer) 1 else 0)
    dest.writeInt(if (bookmarks) 1 else 0)
    dest.writeInt(if (isOnline) 1 else 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Android finds the creator through the static field named CREATOR. Any nonzero Int reads back
   * as true.
   */
  companion object CREATOR : Parcelable.Creator<BackupOptions> {
    override fun createFromParcel(parcel: Parcel): BackupOptions {
      return BackupOptions(
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
      )
    }

    override fun newArray(size: Int): Array<BackupOptions?> {
      return arrayOfNulls(size)
    }
  }
}
