/*
 * Folder carries a folder's identity, owner details, blacklist flag and a list of artwork URIs,
 * and it can load its songs on demand through ItemLoader. from builds one from the current cursor
 * row and suspends while DisplayArtworksQuery fetches artworks on the IO dispatcher. create runs
 * FolderSongsQuery on that dispatcher, keyed by fileId and sourceId. The parcel layout is seven
 * strings, the flag as an int, the artwork count, then each Uri, and CREATOR must read exactly
 * that sequence.
 */
package app.model

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getStringOrEmpty
import app.repository.DisplayArtworksQuery
import app.repository.FolderSongsQuery
import app.source.Identity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A folder in the library.
 *
 * Includes:
 * [id]: The folder id.
 * [name]: The folder name.
 * [fileId]: The file id.
 * [sourceId]: The source id.
 * [parentId]: The parent file id.
 * [ownerDisplayName]: The owner's display name.
 * [ownerEmail]: The owner's email address.
 * [isBlacklisted]: Whether the folder is blacklisted.
 * [artworks]: The artworks of the folder.
 */
data class Folder(
    val id: String,
    val fileId: String,
    override val sourceId: String,
    val name: String,
    val parentId: String,
    val ownerDisplayName: String,
    val ownerEmail: String,
    val isBlacklisted: Boolean,
    val artworks: ArrayList<Uri>,
) : Parcelable, ItemLoader, Identity {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(fileId)
        dest.writeString(sourceId)
        dest.writeString(name)
        dest.writeString(parentId)
        dest.writeString(ownerDisplayName)
        dest.writeString(ownerEmail)
        // Stored as 1 or 0; the reader treats any nonzero value as true.
        dest.writeInt(if (isBlacklisted) 1 else 0)
        // The count comes before the URIs so the reader knows how many to read: two artworks write
        // 2, then two Uri entries.
        val artworksSize = artworks.size
        dest.writeInt(artworksSize)
        for (i in 0 until artworksSize) {
            dest.writeParcelable(artworks[i], flags)
        }
    }

    /**
     * The song query runs on the IO dispatcher, so callers can invoke this from the main thread.
     */
    override suspend fun create(context: Context, order: String?, isAscending: Boolean): ArrayList<Song> =
        withContext(Dispatchers.IO) {
            // The query is keyed by fileId, not id, and its constructor takes isAscending first
            // and context fourth, unlike create's own parameter order; the trailing () invokes it.
            FolderSongsQuery(
                isAscending, fileId, sourceId, context, order
            )()
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Folder> = object : Parcelable.Creator<Folder> {
            override fun createFromParcel(parcel: Parcel): Folder {
                val id = parcel.readString()!!
                val fileId = parcel.readString()!!
                val sourceId = parcel.readString()!!
                val name = parcel.readString()!!
                val parentId = parcel.readString()!!
                val ownerDisplayName = parcel.readString()!!
                val ownerEmail = parcel.readString()!!
                val isBlacklisted = parcel.readInt() != 0
                val artworksSize = parcel.readInt()
                // Capacity is preset from the written count; a negative count makes the ArrayList
                // constructor throw IllegalArgumentException.
                val artworks = ArrayList<Uri>(artworksSize)
                for (i in 0 until artworksSize) {
                    // Folder's class loader resolves the Uri class that writeParcelable recorded;
                    // a null entry throws through the non-null assertion.
                    val artworkUri = parcel.readParcelable<Uri>(Folder::class.java.classLoader)!!
                    artworks.add(artworkUri)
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
                    artworks,
                )
            }

            override fun newArray(size: Int): Array<Folder?> {
                return arrayOfNulls(size)
            }
        }

        suspend fun from(cursor: Cursor): Folder {
            val id = cursor.getStringOrEmpty("id")
            val fileId = cursor.getStringOrEmpty("file_id")
            val sourceId = cursor.getStringOrEmpty("source_id")
            val name = cursor.getStringOrEmpty("name")
            val parentId = cursor.getStringOrEmpty("parent_id")
            val ownerDisplayName = cursor.getStringOrEmpty("file_owner_display_name")
            val ownerEmail = cursor.getStringOrEmpty("file_owner_email")
            // Only exactly 1 counts as blacklisted, so a stored 2 reads as false, unlike the
            // parcel reader's nonzero test.
            val isBlacklisted = cursor.getIntOrDefault("is_blacklisted") == 1
            val artworks = withContext(Dispatchers.IO) {
                // Each call runs one artworks query, so building n folders from a cursor issues n
                // queries.
                DisplayArtworksQuery(fileId, sourceId)()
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
                artworks,
            )
        }
    }
}
