/*
 * Holds a wider per-file record for a track, keeping most values, including track number,
 * duration, year and file size, as raw strings with no parsing. fromCursor builds it from a
 * database row, the Parcel constructor and writeToParcel carry it between components, and
 * displayTitle derives a label by the same rules as Song. The Parcel constructor must read the
 * twenty-four fields in exactly the order writeToParcel writes them, and equals, hashCode and
 * toString all cover every field.
 */
package com.garrilin.models

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.emoji2.text.l_2
import media.MediaItem
import source.MediaSource
import source.MediaSources

class SongFile : Parcelable, MediaItem {
    /**
     * Together with sourceId this identifies the file; sourceItem resolves the source from this
     * instance through MediaSources.
     */
    override val fileId: String

    override val sourceId: String

    /**
     * displayTitle falls back to this name when title is blank.
     */
    val fileName: String

    val title: String

    val artist: String

    val album: String

    val lastModifiedDate: String

    val createdDate: String

    /**
     * Read with l_2.o and an empty-string third argument, as the other descriptive columns are,
     * while the ids and dates use l_2.q.
     */
    val parentId: String

    val fileOwnerDisplayName: String

    val fileOwnerEmail: String

    /**
     * Holds the text of the metadata_status column rather than a Boolean; nothing here converts
     * it, and equals compares it as a string.
     */
    val isMetadataLoaded: String

    val albumArtist: String

    /**
     * Kept as text, unlike Song's Int field, so the -1 fallback and the clamping of values of 1000
     * and above do not apply here.
     */
    val trackNumber: String

    val genre: String

    val year: String

    /**
     * Kept as text; Song parses the same column into a Long with 0 as the fallback.
     */
    val duration: String

    /**
     * Kept as the text read through l_2.q, whereas Song reads file_size as a Long and maps SQL
     * NULL to 0.
     */
    val fileSize: String

    /**
     * Taken from played_count through l_2.m with no conversion.
     */
    val playedCount: Int

    val lastPlayedDate: String

    val isOwner: Boolean

    val isFavorite: Boolean

    val isBlacklisted: Boolean

    /**
     * Raw integer from the status column; this class gives no meaning to its values.
     */
    val status: Int

    /**
     * Stores every argument as given; no normalization happens here or in fromCursor.
     */
    constructor(
        fileId: String,
        sourceId: String,
        fileName: String,
        title: String,
        artist: String,
        album: String,
        lastModifiedDate: String,
        createdDate: String,
        parentId: String,
        fileOwnerDisplayName: String,
        fileOwnerEmail: String,
        isMetadataLoaded: String,
        albumArtist: String,
        trackNumber: String,
        genre: String,
        year: String,
        duration: String,
        fileSize: String,
        playedCount: Int,
        lastPlayedDate: String,
        isOwner: Boolean,
        isFavorite: Boolean,
        isBlacklisted: Boolean,
        status: Int
    ) {
        this.fileId = fileId
        this.sourceId = sourceId
        this.fileName = fileName
        this.title = title
        this.artist = artist
        this.album = album
        this.lastModifiedDate = lastModifiedDate
        this.createdDate = createdDate
        this.parentId = parentId
        this.fileOwnerDisplayName = fileOwnerDisplayName
        this.fileOwnerEmail = fileOwnerEmail
        this.isMetadataLoaded = isMetadataLoaded
        this.albumArtist = albumArtist
        this.trackNumber = trackNumber
        this.genre = genre
        this.year = year
        this.duration = duration
        this.fileSize = fileSize
        this.playedCount = playedCount
        this.lastPlayedDate = lastPlayedDate
        this.isOwner = isOwner
        this.isFavorite = isFavorite
        this.isBlacklisted = isBlacklisted
        this.status = status
    }

    /**
     * Same rules as Song.displayTitle: a non-blank title wins, otherwise the file name up to its
     * first dot, for example "demo.take2.flac" gives "demo", otherwise an empty string.
     */
    val displayTitle: String
        get() {
            if (!title.isBlank()) {
                return title
            } else if (fileName.isNotEmpty()) {
                val start = fileName.indexOf('.')
                if (start != -1) {
                    return fileName.substring(0, start)
                }
                return fileName
            }
            return ""
        }

    /**
     * Must mirror writeToParcel slot for slot: eighteen strings, then playedCount, lastPlayedDate,
     * three flags and status. The !! calls throw if a string slot holds null, which writeToParcel
     * never writes because all string fields are non-null.
     */
    constructor(
        `in`: Parcel
    ) {
        fileId = `in`.readString()!!
        sourceId =`in`.readString()!!
        fileName = `in`.readString()!!
        title = `in`.readString()!!
        artist = `in`.readString()!!
        album = `in`.readString()!!
        lastModifiedDate = `in`.readString()!!
        createdDate = `in`.readString()!!
        parentId = `in`.readString()!!
        fileOwnerDisplayName = `in`.readString()!!
        fileOwnerEmail = `in`.readString()!!
        isMetadataLoaded = `in`.readString()!!
        albumArtist = `in`.readString()!!
        trackNumber = `in`.readString()!!
        genre = `in`.readString()!!
        year = `in`.readString()!!
        duration = `in`.readString()!!
        fileSize = `in`.readString()!!
        playedCount = `in`.readInt()
        lastPlayedDate = `in`.readString()!!
        isOwner = `in`.readInt() != 0
        isFavorite = `in`.readInt() != 0
        isBlacklisted = `in`.readInt() != 0
        status = `in`.readInt()
    }

    /**
     * Looked up again on every access, with no caching.
     */
    override val sourceItem: MediaSource?
        get() = MediaSources.sourceOf(this)

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flags go out as 1 or 0 ints; the Parcel constructor treats any nonzero value as true, and
     * status goes out unchanged.
     */
    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        out.writeString(this.fileId)
        out.writeString(this.sourceId)
        out.writeString(this.fileName)
        out.writeString(this.title)
        out.writeString(this.artist)
        out.writeString(this.album)
        out.writeString(this.lastModifiedDate)
        out.writeString(this.createdDate)
        out.writeString(this.parentId)
        out.writeString(this.fileOwnerDisplayName)
        out.writeString(this.fileOwnerEmail)
        out.writeString(this.isMetadataLoaded)
        out.writeString(this.albumArtist)
        out.writeString(this.trackNumber)
        out.writeString(this.genre)
        out.writeString(this.year)
        out.writeString(this.duration)
        out.writeString(this.fileSize)
        out.writeInt(this.playedCount)
        out.writeString(this.lastPlayedDate)
        out.writeInt((if (this.isOwner) 1 else 0))
        out.writeInt((if (this.isFavorite) 1 else 0))
        out.writeInt((if (this.isBlacklisted) 1 else 0))
        out.writeInt(this.status)
    }

    /**
     * Compares all twenty-four fields, so two records for one file differ if any text or state
     * field such as status or playedCount differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongFile) return false
        if (fileId != other.fileId) return false
        if (sourceId != other.sourceId) return false
        if (fileName != other.fileName) return false
        if (title != other.title) return false
        if (artist != other.artist) return false
        if (album != other.album) return false
        if (lastModifiedDate != other.lastModifiedDate) return false
        if (createdDate != other.createdDate) return false
        if (parentId != other.parentId) return false
        if (fileOwnerDisplayName != other.fileOwnerDisplayName) return false
        if (fileOwnerEmail != other.fileOwnerEmail) return false
        if (isMetadataLoaded != other.isMetadataLoaded) return false
        if (albumArtist != other.albumArtist) return false
        if (trackNumber != other.trackNumber) return false
        if (genre != other.genre) return false
        if (year != other.year) return false
        if (duration != other.duration) return false
        if (fileSize != other.fileSize) return false
        if (playedCount != other.playedCount) return false
        if (lastPlayedDate != other.lastPlayedDate) return false
        if (isOwner != other.isOwner) return false
        if (isFavorite != other.isFavorite) return false
        if (isBlacklisted != other.isBlacklisted) return false
        return status == other.status
    }

    /**
     * Combines the same fields as equals, in the same order, by the multiply-by-31 step, so equal
     * records hash alike.
     */
    override fun hashCode(): Int {
        var result = fileId.hashCode()
        result = 31 * result + sourceId.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + artist.hashCode()
        result = 31 * result + album.hashCode()
        result = 31 * result + lastModifiedDate.hashCode()
        result = 31 * result + createdDate.hashCode()
        result = 31 * result + parentId.hashCode()
        result = 31 * result + fileOwnerDisplayName.hashCode()
        result = 31 * result + fileOwnerEmail.hashCode()
        result = 31 * result + isMetadataLoaded.hashCode()
        result = 31 * result + albumArtist.hashCode()
        result = 31 * result + trackNumber.hashCode()
        result = 31 * result + genre.hashCode()
        result = 31 * result + year.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + playedCount
        result = 31 * result + lastPlayedDate.hashCode()
        result = 31 * result + (if (isOwner) 1 else 0)
        result = 31 * result + (if (isFavorite) 1 else 0)
        result = 31 * result + (if (isBlacklisted) 1 else 0)
        result = 31 * result + status
        return result
    }

    override fun toString(): String {
        return "SongFile(fileId=$fileId, sourceId=$sourceId, fileName=$fileName, title=$title, " +
            "artist=$artist, album=$album, lastModifiedDate=$lastModifiedDate, createdDate=$createdDate, " +
            "parentId=$parentId, fileOwnerDisplayName=$fileOwnerDisplayName, fileOwnerEmail=$fileOwnerEmail, " +
            "isMetadataLoaded=$isMetadataLoaded, albumArtist=$albumArtist, trackNumber=$trackNumber, " +
            "genre=$genre, year=$year, duration=$duration, fileSize=$fileSize, playedCount=$playedCount, " +
            "lastPlayedDate=$lastPlayedDate, isOwner=$isOwner, isFavorite=$isFavorite, " +
            "isBlacklisted=$isBlacklisted, status=$status)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SongFile> =
            object : Parcelable.Creator<SongFile> {
                override fun createFromParcel(`in`: Parcel): SongFile {
                    return SongFile(`in`)
                }

                override fun newArray(size: Int): Array<SongFile?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Reads the cursor's current row only; positioning the cursor and closing it stay with the
         * caller.
         */
        @JvmStatic
        fun fromCursor(cursor: Cursor): SongFile {
            val fileId = l_2.q(cursor, "file_id")

            val sourceName = l_2.q(cursor, "source_id")

            val fileName = l_2.q(cursor, "file_name")

            // Descriptive columns from here on go through l_2.o with an empty-string third
            // argument.
            val title = l_2.o(cursor, "title", "")

            val artist = l_2.o(cursor, "artist", "")

            val album = l_2.o(cursor, "album", "")

            val lastModifiedDate = l_2.q(cursor, "last_modified_date")

            val createDate = l_2.q(cursor, "created_date")

            val parentId = l_2.o(cursor, "parent_id", "")

            val fileOwnerDisplayName = l_2.o(cursor, "file_owner_display_name", "")

            val fileOwnerEmail = l_2.o(cursor, "file_owner_email", "")

            // metadata_status goes through l_2.q, so it arrives as text and is stored in
            // isMetadataLoaded unchanged.
            val isMetadataLoaded = l_2.q(cursor, "metadata_status")

            val albumArtist = l_2.o(cursor, "album_artist", "")

            val trackNumber = l_2.o(cursor, "track_number", "")

            val genre = l_2.o(cursor, "genre", "")

            val year = l_2.o(cursor, "year", "")

            val duration = l_2.o(cursor, "duration", "")

            // file_size is read as text through l_2.q, unlike Song, which checks for SQL NULL and
            // reads a Long.
            val fileSize = l_2.q(cursor, "file_size")

            // Only the value 1 counts as true; any other value, including 2, gives false.
            val isOwner = l_2.m(cursor, "is_owner") == 1
            val isFavorite = l_2.m(cursor, "is_favorite") == 1
            val isBlacklisted = l_2.m(cursor, "is_blacklisted") == 1

            // status and played_count are read through l_2.m and kept as plain ints with no
            // comparison.
            val status = l_2.m(cursor, "status")

            val playedCount = l_2.m(cursor, "played_count")
            val lastPlayedDate = l_2.q(cursor, "last_played_date")

            return SongFile(
                fileId = fileId,
                sourceId = sourceName,
                fileName = fileName,
                title = title,
                artist = artist,
                album = album,
                lastModifiedDate = lastModifiedDate,
                createdDate = createDate,
                parentId = parentId,
                fileOwnerDisplayName = fileOwnerDisplayName,
                fileOwnerEmail = fileOwnerEmail,
                isMetadataLoaded = isMetadataLoaded,
                albumArtist = albumArtist,
                trackNumber = trackNumber,
                genre = genre,
                year = year,
                duration = duration,
                fileSize = fileSize,
                playedCount = playedCount,
                lastPlayedDate = lastPlayedDate,
                isOwner = isOwner,
                isFavorite = isFavorite,
                isBlacklisted = isBlacklisted,
                status = status
            )
        }
    }
}
