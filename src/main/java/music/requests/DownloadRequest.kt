/*
 * Describes a song download with an optional relative path and a mutable status, and can be
 * written to and read from a Parcel. isSameAs matches two requests by song file and path and
 * ignores status, while equals and hashCode also compare status and use the song's own equality.
 */
package music.requests

import android.os.Parcel
import android.os.Parcelable

import app.model.Song

class DownloadRequest(val song: Song, val relativePath: String?, var status: Int) : Comparable,
  Parcelable {
  override fun isSameAs(other: Comparable?): Boolean {
    if(other is DownloadRequest) {
      val request = other
      return song.isSameFile(request.song) && relativePath == request.relativePath
    }

    return false
  }

  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is DownloadRequest) return false

    val request = other
    if(song != request.song) return false
    if(relativePath != request.relativePath) return false
    if(status != request.status) return false

    return true
  }

  override fun hashCode(): Int {
    var result = song.hashCode()
    result = 31 * result + (relativePath?.hashCode() ?: 0)
    result = 31 * result + status

    return result
  }

  override fun toString(): String =
    "DownloadRequest(song=$song, relativePath=$relativePath, status=$status)"

  override fun describeContents(): Int = 0

  /**
   * Fields are written in the order song, path, status, and createFromParcel reads them back in
   * that same order, so the two sides must change together.
   */
  override fun writeToParcel(dest: Parcel, i: Int) {
    song.writeToParcel(dest, i)
    dest.writeString(relativePath)
    dest.writeInt(status)
  }

  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<DownloadRequest> {
      override fun createFromParcel(parcel: Parcel) = DownloadRequest(
        Song.CREATOR.createFromParcel(parcel), parcel.readString(), parcel.readInt()
      )

      override fun newArray(size: Int): Array<DownloadRequest?> = arrayOfNulls(size)
    }
  }
}
