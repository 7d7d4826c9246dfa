/*
 * A sealed set of requests. Retrieve carries reload flags, an optional source and an optional list
 * of song ids; Update carries a song, its audio tag and artwork changes; Artist carries a name, a
 * reload flag and a source. Each one implements isSameAs to find duplicates, and each writes its
 * fields to a Parcel in the exact order its CREATOR reads them back.
 */
package music.requests

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import app.model.AudioTag
import app.model.Song

sealed class MediaRequest : Comparable, Parcelable {
  data class Retrieve(
    val reloadAll: Boolean,
    val sourceId: String?,
    val songIds: kotlin.collections.List<kotlin.String>?,
    val overwriteCustomData: Boolean,
  ) : MediaRequest() {
    /**
     * This constructor fixes songIds to null and overwriteCustomData to false, and its parameter
     * order puts sourceId first, unlike the primary constructor.
     */
    constructor(sourceId: String? = null, reloadAll: Boolean = false) : this(
      reloadAll, sourceId, null, false
    )

    override fun isSameAs(other: Comparable?): Boolean {
      if(other !is Retrieve) return false

      // A request with any song id list never matches, even one with an identical list.
      if(songIds != null || other.songIds != null) return false

      return reloadAll == other.reloadAll && sourceId == other.sourceId &&
          overwriteCustomData == other.overwriteCustomData
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, i: Int) {
      dest.writeInt(if(reloadAll) 1 else 0)
      dest.writeString(sourceId)
      // A null list is written as a marker that createStringArrayList reads back as null, so a
      // null songIds survives the round trip.
      dest.writeStringList(songIds)
      dest.writeInt(if(overwriteCustomData) 1 else 0)
    }

    companion object {
      @JvmField val CREATOR = object : Parcelable.Creator<Retrieve> {
        override fun createFromParcel(parcel: Parcel) = Retrieve(
          parcel.readInt() != 0, parcel.readString(), parcel.createStringArrayList(),
          parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<Retrieve?> = arrayOfNulls(size)
      }
    }
  }

  data class Update(
    val song: Song,
    val audioTag: AudioTag,
    val newArtworkUri: Uri?,
    val removeArtwork: Boolean,
  ) : MediaRequest() {
    init {
      // Clears the artwork on the passed audioTag object itself, including one just read from a
      // Parcel. Artwork changes are then carried only by newArtworkUri and removeArtwork.
      audioTag.artwork = null
    }

    override fun isSameAs(other: Comparable?): Boolean {
      // Songs are matched with isSameFile rather than equality, while the tag is compared with
      // equals.
      return other is Update && song.isSameFile(other.song) && audioTag == other.audioTag &&
          newArtworkUri == other.newArtworkUri && removeArtwork == other.removeArtwork
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, i: Int) {
      song.writeToParcel(dest, i)
      audioTag.writeToParcel(dest, i)
      dest.writeParcelable(newArtworkUri, i)
      dest.writeInt(if(removeArtwork) 1 else 0)
    }

    companion object {
      @JvmField val CREATOR = object : Parcelable.Creator<Update> {
        override fun createFromParcel(parcel: Parcel) = Update(
          Song.CREATOR.createFromParcel(parcel), AudioTag.CREATOR.createFromParcel(parcel),
          parcel.readParcelable<Uri>(Update::class.java.classLoader),
          parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<Update?> = arrayOfNulls(size)
      }
    }
  }

  data class Artist(
    val name: String?,
    val reloadAll: Boolean,
    val sourceId: String?,
  ) : MediaRequest() {
    override fun isSameAs(other: Comparable?): Boolean {
      return (other is Artist) && name == other.name && reloadAll == other.reloadAll &&
          sourceId == other.sourceId
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, i: Int) {
      dest.writeString(name)
      dest.writeInt(if(reloadAll) 1 else 0)
      dest.writeString(sourceId)
    }

    companion object {
      @JvmField val CREATOR = object : Parcelable.Creator<Artist> {
        override fun createFromParcel(parcel: Parcel) = Artist(
          parcel.readString(), parcel.readInt() != 0, parcel.readString()
        )

        override fun newArray(size: Int): Array<Artist?> = arrayOfNulls(size)
      }
    }
  }
}
