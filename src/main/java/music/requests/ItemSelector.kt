/*
 * A sealed selection of one folder or one file by id, which can be written to a Parcel and matched
 * through isSameAs. Each subclass passes its own id up as the base id and writes only that string.
 * It matches only the same subclass, so a folder and a file with equal ids are not the same.
 */
package music.requests

import android.os.Parcel
import android.os.Parcelable

sealed class ItemSelector(val id: String) : Comparable, Parcelable {
  class FolderSelector(val folderId: String) : ItemSelector(folderId) {
    override fun isSameAs(other: Comparable?): Boolean {
      return other is FolderSelector && folderId == other.folderId
    }

    override fun writeToParcel(dest: Parcel, i: Int) {
      dest.writeString(folderId)
    }

    override fun describeContents(): Int = 0

    companion object {
      @JvmField val CREATOR = object : Parcelable.Creator<FolderSelector> {
        // If readString() returns null, the !! throws a NullPointerException instead of building a
        // selector with no id.
        override fun createFromParcel(parcel: Parcel) = FolderSelector(parcel.readString()!!)

        override fun newArray(size: Int): Array<FolderSelector?> = arrayOfNulls(size)
      }
    }
  }

  class FileSelector(val fileId: String) : ItemSelector(fileId) {
    override fun isSameAs(other: Comparable?): Boolean {
      return other is FileSelector && fileId == other.fileId
    }

    override fun writeToParcel(dest: Parcel, i: Int) {
      dest.writeString(fileId)
    }

    override fun describeContents(): Int = 0

    companion object {
      @JvmField val CREATOR = object : Parcelable.Creator<FileSelector> {
        override fun createFromParcel(parcel: Parcel) = FileSelector(parcel.readString()!!)

        override fun newArray(size: Int): Array<FileSelector?> = arrayOfNulls(size)
      }
    }
  }
}
