/*
 * Folder describes one folder from a media source, with owner details, a blacklist flag and a list
 * of artwork Uris, and it serves both as a Parcelable and as a song source. Songs and artworks are
 * looked up by fileId together with sourceId, not by id. from builds a Folder from a cursor row
 * and then loads its artworks on the IO dispatcher, so it must be called from a coroutine.
 */
package com.garrilin.models

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.emoji2.text.l_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import songs.SongSource
import sources.MediaSourceProvider

data class Folder(
    val id: String,
    val fileId: String,
    override val sourceId: String,
    val name: String,
    val parentId: String,
    val ownerDisplayName: String,
    val ownerEmail: String,
    var isBlacklisted: Boolean,
    val artworks: List<Uri?>
) : Parcelable, SongSource, MediaSourceProvider {

  private class FolderCreator : Parcelable.Creator<Folder> {
    override fun createFromParcel(source: Parcel): Folder {
      val id = source.readString()!!
      val fileId = source.readString()!!
      val sourceId = source.readString()!!
      val name = source.readString()!!
      val parentId = source.readString()!!
      val ownerDisplayName = source.readString()!!
      val ownerEmail = source.readString()!!
      val isBlacklisted = source.readInt() != 0
      // The list is written as a count followed by that many Uris, so this reads the count first
      // and then exactly that many entries. An empty list round-trips as a count of zero.
      val size = source.readInt()
      val artworks = ArrayList<Uri?>(size)
      for(i in 0 until size) {
        artworks.add(source.readParcelable(Folder::class.java.classLoader))
      }
      return Folder(
        id,
        fileId,
        sourceId,
        name,
        parentId,
        ownerDisplayName,
        ownerEmail,
        isBlacklisted,
        artworks
      )
    }

    override fun newArray(size: Int): Array<Folder?> {
      return arrayOfNulls(size)
    }
  }

  override suspend fun loadSongs(context: Context): ArrayList<Song> {
    return withContext(Dispatchers.IO) {
      loadFolderSongs(fileId, sourceId, context)
    }
  }

  override fun describeContents() = 0


  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(fileId)
    dest.writeString(sourceId)
    dest.writeString(name)
    dest.writeString(parentId)
    dest.writeString(ownerDisplayName)
    dest.writeString(ownerEmail)
    // The flag travels as 1 or 0, and the creator treats any nonzero int as true.
    dest.writeInt(if (isBlacklisted) 1 else 0)
    dest.writeInt(artworks.size)
    for (uri in artworks) {
      dest.writeParcelable(uri, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Folder> = FolderCreator()
    suspend fun from(cursor: Cursor): Folder {

      val id = l_2.q(cursor, "id")
      val fileId = l_2.q(cursor, "file_id")
      val sourceId = l_2.q(cursor, "source_id")
      val name = l_2.q(cursor, "name")

      val parentId = l_2.q(cursor, "parent_id")

      val ownerDisplayName = l_2.q(cursor, "file_owner_display_name")
      val ownerEmail = l_2.q(cursor, "file_owner_email")

      // Only a result of exactly 1 marks the folder blacklisted; 0 or any other value gives false.
      val isBlacklisted = l_2.m(cursor, "is_blacklisted") == 1

      val artworks = withContext(Dispatchers.IO) {
        loadArtworks(fileId, sourceId)
      }

      return Folder(
        id,
        fileId,
        sourceId,
        name,
        parentId,
        ownerDisplayName,
        ownerEmail,
        isBlacklisted,
        artworks
      )
    }
  }
}
