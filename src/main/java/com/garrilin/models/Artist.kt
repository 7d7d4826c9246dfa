/*
 * Artist is the performer counterpart of Album: a parcelable record of a name, artwork and counts
 * that also serves as a song source. Serialisation writes two strings, then the nullable artwork
 * Uri, then the album and song counts, and the creator must read them back in that same sequence.
 * loadSongs moves the lookup to the IO dispatcher and delegates it to loadArtistSongs.
 */
package com.garrilin.models

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import songs.SongSource

data class Artist(
    val id: String,
    val artistName: String,
    val artwork: Uri?,
    val albumCount: Int,
    val songCount: Int
) : Parcelable, SongSource {
  private class ArtistCreator : Parcelable.Creator<Artist> {
    override fun createFromParcel(source: Parcel): Artist {
      return Artist(
        source.readString()!!,
        source.readString()!!,
        source.readParcelable(Artist::class.java.classLoader),
        source.readInt(),
        source.readInt()
      )
    }

    override fun newArray(size: Int): Array<Artist?> {
      return arrayOfNulls(size)
    }
  }

  override suspend fun loadSongs(context: Context): ArrayList<Song> {
    return withContext(Dispatchers.IO) {
      loadArtistSongs(this@Artist, context)
    }
  }

  /**
   * Whitespace-only names count as blank, so a name of "  " displays as the placeholder.
   */
  fun getDisplayName() = if (artistName.isNotBlank()) artistName else "<unknown>"

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(artistName)
    dest.writeParcelable(artwork, flags)
    dest.writeInt(albumCount)
    dest.writeInt(songCount)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Artist> = ArtistCreator()
  }
}
