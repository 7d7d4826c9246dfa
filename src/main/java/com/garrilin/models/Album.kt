/*
 * Album is an immutable record for one album that can be passed between Android components through
 * a Parcel and can act as a source of songs. writeToParcel and the private creator must keep the
 * same field order. loadSongs switches to the IO dispatcher and hands the actual lookup to
 * loadAlbumSongs.
 */
package com.garrilin.models

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import songs.SongSource

data class Album(
    val id: String,
    val albumName: String,
    val artistName: String,
    val albumArtist: String,
    val year: String,
    val songCount: Int,
    val artwork: Uri?
) : Parcelable, SongSource {
  private class AlbumCreator : Parcelable.Creator<Album> {
    override fun createFromParcel(source: Parcel): Album {
      // Reads fields in exactly the order writeToParcel writes them. The !! assertions make a null
      // string in the parcel throw an exception instead of producing an Album.
      return Album(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readParcelable(Album::class.java.classLoader)
      )
    }

    override fun newArray(size: Int): Array<Album?> {
      return arrayOfNulls(size)
    }
  }

  override suspend fun loadSongs(context:Context): ArrayList<Song> {
    return withContext(Dispatchers.IO) {
      loadAlbumSongs(this@Album, context)
    }
  }

  fun getDisplayName() = if (albumName.isNotBlank()) albumName else "<unknown>"

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(albumName)
    dest.writeString(artistName)
    dest.writeString(albumArtist)
    dest.writeString(year)
    dest.writeInt(songCount)
    dest.writeParcelable(artwork, flags)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Album> = AlbumCreator()
  }
}
