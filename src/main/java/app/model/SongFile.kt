/*
 * Holds one song file's metadata, read from a database cursor, and passes it between Android
 * components as a Parcel. CursorMapper.fromCursor builds an instance from the current cursor row
 * by column name. writeToParcel and CREATOR.createFromParcel serialize and rebuild it field by
 * field, so the two must list the fields in the same order and with the same types. Most metadata
 * stays as strings, including duration, size and track number; only the play count, status and
 * three flags are ints or booleans.
 */
package app.model

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getStringOrDefault
import app.config.CursorUtils.getStringOrEmpty

/**
 * Immutable record whose fileId and sourceId override ArtworkSource members. As a data class, its
 * equals and hashCode cover all twenty-four constructor fields.
 */
data class SongFile(
    override val fileId: String,
    override val sourceId: String,
    val fileName: String,
    val title: String,
    val artist: String,
    val album: String,
    val lastModifiedDate: String,
    val createdDate: String,
    val parentId: String,
    val fileOwnerDisplayName: String,
    val fileOwnerEmail: String,
    val isMetadataLoaded: String,
    val albumArtist: String,
    val trackNumber: String,
    val genre: String,
    val year: String,
    val duration: String,
    val fileSize: String,
    val playedCount: Int,
    val lastPlayedDate: String,
    val isOwner: Boolean,
    val isFavorite: Boolean,
    val isBlacklisted: Boolean,
    val status: Int
) : Parcelable, ArtworkSource {

    // Falls back to the file name without its extension when the title is blank
    val displayTitle: String
        get() = if (title.isBlank()) fileName.substringBeforeLast('.') else title

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SongFile> = object : Parcelable.Creator<SongFile> {
            // Reads values back in exactly the order writeToParcel wrote them. Each readString()
            // is asserted non-null with !!, so a parcel holding a null string throws
            // NullPointerException. The flags were written as 1 or 0 and come back true for any
            // non-zero int.
            override fun createFromParcel(p: Parcel): SongFile = SongFile(
                fileId = p.readString()!!,
                sourceId = p.readString()!!,
                fileName = p.readString()!!,
                title = p.readString()!!,
                artist = p.readString()!!,
                album = p.readString()!!,
                lastModifiedDate = p.readString()!!,
                createdDate = p.readString()!!,
                parentId = p.readString()!!,
                fileOwnerDisplayName = p.readString()!!,
                fileOwnerEmail = p.readString()!!,
                isMetadataLoaded = p.readString()!!,
                albumArtist = p.readString()!!,
                trackNumber = p.readString()!!,
                genre = p.readString()!!,
                year = p.readString()!!,
                duration = p.readString()!!,
                fileSize = p.readString()!!,
                playedCount = p.readInt(),
                lastPlayedDate = p.readString()!!,
                isOwner = p.readInt() != 0,
                isFavorite = p.readInt() != 0,
                isBlacklisted = p.readInt() != 0,
                status = p.readInt()
            )

            // Lets the Parcelable framework allocate a typed array of the given size, filled with
            // nulls.
            override fun newArray(size: Int): Array<SongFile?> = arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes the fields in a fixed sequence that createFromParcel mirrors. Inserting a field here
     * without the same slot there shifts every later read. playedCount is an int placed between
     * the strings fileSize and lastPlayedDate, so both methods must agree on that slot too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileId)
        dest.writeString(sourceId)
        dest.writeString(fileName)
        dest.writeString(title)
        dest.writeString(artist)
        dest.writeString(album)
        dest.writeString(lastModifiedDate)
        dest.writeString(createdDate)
        dest.writeString(parentId)
        dest.writeString(fileOwnerDisplayName)
        dest.writeString(fileOwnerEmail)
        dest.writeString(isMetadataLoaded)
        dest.writeString(albumArtist)
        dest.writeString(trackNumber)
        dest.writeString(genre)
        dest.writeString(year)
        dest.writeString(duration)
        dest.writeString(fileSize)
        dest.writeInt(playedCount)
        dest.writeString(lastPlayedDate)
        dest.writeInt(if (isOwner) 1 else 0)
        dest.writeInt(if (isFavorite) 1 else 0)
        dest.writeInt(if (isBlacklisted) 1 else 0)
        dest.writeInt(status)
    }

    /**
     * Maps the cursor's current row by column name, so the caller must position the cursor on a
     * row first. A flag becomes true only when its column reads exactly 1, so a stored 2 gives
     * false. The metadata_status column feeds isMetadataLoaded as a string.
     */
    object CursorMapper {
        fun fromCursor(cursor: Cursor): SongFile = SongFile(
            fileId = cursor.getStringOrEmpty("file_id"),
            sourceId = cursor.getStringOrEmpty("source_id"),
            fileName = cursor.getStringOrEmpty("file_name"),
            title = cursor.getStringOrDefault("title", ""),
            artist = cursor.getStringOrDefault("artist", ""),
            album = cursor.getStringOrDefault("album", ""),
            lastModifiedDate = cursor.getStringOrEmpty("last_modified_date"),
            createdDate = cursor.getStringOrEmpty("created_date"),
            parentId = cursor.getStringOrDefault("parent_id", ""),
            fileOwnerDisplayName = cursor.getStringOrDefault("file_owner_display_name", ""),
            fileOwnerEmail = cursor.getStringOrDefault("file_owner_email", ""),
            isMetadataLoaded = cursor.getStringOrEmpty("metadata_status"),
            albumArtist = cursor.getStringOrDefault("album_artist", ""),
            trackNumber = cursor.getStringOrDefault("track_number", ""),
            genre = cursor.getStringOrDefault("genre", ""),
            year = cursor.getStringOrDefault("year", ""),
            duration = cursor.getStringOrDefault("duration", ""),
            fileSize = cursor.getStringOrEmpty("file_size"),
            isOwner = cursor.getIntOrDefault("is_owner") == 1,
            isFavorite = cursor.getIntOrDefault("is_favorite") == 1,
            isBlacklisted = cursor.getIntOrDefault("is_blacklisted") == 1,
            status = cursor.getIntOrDefault("status"),
            playedCount = cursor.getIntOrDefault("played_count"),
            lastPlayedDate = cursor.getStringOrEmpty("last_played_date"),
        )
    }
}
