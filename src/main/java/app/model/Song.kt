/*
 * Holds one audio track's metadata and turns it into the forms the rest of the player needs. Song
 * values come from a database cursor through CursorFactory, or from a Parcel through SongCreator,
 * which reads fields back in the order writeToParcel wrote them. Display properties pick fallbacks
 * for blank tags. File locations, availability and download status are looked up through
 * DownloadChecker. The same record also yields a MediaDescriptionCompat for media browsing and an
 * ExoPlayer MediaItem for playback.
 */
package app.model

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaDescriptionCompat
import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getLongOrDefault
import app.config.CursorUtils.getStringOrEmpty
import app.source.DownloadChecker
import app.source.MusicSource
import app.util.FileUtil
import com.google.android.exoplayer2.MediaItem

data class Song(
    @JvmField val id: Long,
    override val fileId: String,
    override val sourceId: String,
    val fileName: String,
    val title: String,
    val albumName: String,
    val artistName: String,
    val albumArtistName: String,
    val duration: Long,
    val trackNumber: Int,
    val year: String,
    val createdDate: String,
    val modifiedDate: String,
    val fileSize: Long,
    @JvmField val isOwner: Boolean,
    val isBlacklisted: Boolean,
    @JvmField var isFavorite: Boolean,
    val isDownloaded: Boolean,
    val customOrder: Int
) : Parcelable, ArtworkSource {

    /**
     * Falls back from the artist tag to the formatted file size, then to a fixed placeholder. For
     * example, a blank artist with fileSize 0 gives "<unknown>". If formatSize returns null, the
     * text is empty.
     */
    val displayArtist: String
        get() = when {
            artistName.isNotBlank() -> artistName
            fileSize > 0 -> FileUtil.formatSize(fileSize).orEmpty()
            else -> "<unknown>"
        }

    /**
     * Nullable lookup. Callers that must have a source use resolveSource, which returns a non-null
     * MusicSource.
     */
    override fun getSource(): MusicSource? {
        return DownloadChecker.findSource(this)
    }

    override fun resolveSource(): MusicSource {
        return DownloadChecker.requireSource(this)
    }

    val displayTitle: String
        get() {
            if (title.isBlank()) {
                // A blank title falls back to the file name, cut at its first dot. With no dot,
                // the whole file name is shown.
                val index = fileName.indexOf('.')
                return if (index == -1) {
                    fileName
                } else {
                    fileName.substring(0, index)
                }
            }
            return title
        }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }


    /**
     * Compares every constructor field, including the mutable isFavorite. Toggling the favorite
     * flag therefore makes a copy taken earlier unequal. hashCode must keep using the same set of
     * fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Song) {
            return false
        }

        if (id != other.id) {
            return false
        }
        if (fileId != other.fileId) {
            return false
        }
        if (sourceId != other.sourceId) {
            return false
        }
        if (fileName != other.fileName) {
            return false
        }
        if (title != other.title) {
            return false
        }
        if (albumName != other.albumName) {
            return false
        }
        if (artistName != other.artistName) {
            return false
        }
        if (albumArtistName != other.albumArtistName) {
            return false
        }
        if (duration != other.duration) {
            return false
        }
        if (trackNumber != other.trackNumber) {
            return false
        }
        if (year != other.year) {
            return false
        }
        if (createdDate != other.createdDate) {
            return false
        }
        if (modifiedDate != other.modifiedDate) {
            return false
        }
        if (fileSize != other.fileSize) {
            return false
        }
        if (isOwner != other.isOwner) {
            return false
        }
        if (isBlacklisted != other.isBlacklisted) {
            return false
        }
        if (isFavorite != other.isFavorite) {
            return false
        }
        if (isDownloaded != other.isDownloaded) {
            return false
        }
        return customOrder == other.customOrder
    }

    /**
     * The JVM getter is renamed so it does not clash with the getFileUri() function that mediaItem
     * calls.
     */
    @get:JvmName("getSourceFileUri")
    val fileUri: Uri
        get() = DownloadChecker.requireSource(this).getFileUri(fileId)

    val mediaDescription: MediaDescriptionCompat
        get() {
            val extras = Bundle()
            // Any song that DownloadChecker treats as local is reported as downloaded, even when
            // isDownloaded is false.
            extras.putLong(
                MediaDescriptionCompat.EXTRA_DOWNLOAD_STATUS,
                if (DownloadChecker.isLocal(this) || isDownloaded) {
                    MediaDescriptionCompat.STATUS_DOWNLOADED
                } else {
                    MediaDescriptionCompat.STATUS_NOT_DOWNLOADED
                }
            )

            // The media id is the numeric row id as text, not the file id.
            val mediaId = id.toString()
            val displayTitle = displayTitle
            // The artwork URI identifies the file by its file_id and source_id query parameters
            // rather than by the row id.
            val iconUri = Uri.Builder()
                .scheme("content")
                .authority("com.garrilin.provider.artwork")
                .path("artwork")
                .appendQueryParameter("file_id", fileId)
                .appendQueryParameter("source_id", sourceId)
                .build()

            return MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(displayTitle)
                .setSubtitle(artistName)
                .setDescription(albumName)
                .setIconUri(iconUri)
                .setExtras(extras)
                .build()
        }

    // Playable item for this song: file URI, "audio/*" type, the URI as cache key and the song as tag.
    val mediaItem: MediaItem
        get() {
            val uri = getFileUri()
            return MediaItem.Builder()
                .setUri(uri)
                .setMimeType("audio/*")
                .setCustomCacheKey(uri.toString())
                .setTag(this)
                .build()
        }

    /**
     * Uses the same fields as equals, so equal songs hash alike. The Int fields trackNumber and
     * customOrder are added directly. Because isFavorite is included, the hash changes when the
     * flag is flipped.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fileId.hashCode()
        result = 31 * result + sourceId.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + albumName.hashCode()
        result = 31 * result + artistName.hashCode()
        result = 31 * result + albumArtistName.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + trackNumber
        result = 31 * result + year.hashCode()
        result = 31 * result + createdDate.hashCode()
        result = 31 * result + modifiedDate.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + isOwner.hashCode()
        result = 31 * result + isBlacklisted.hashCode()
        result = 31 * result + isFavorite.hashCode()
        result = 31 * result + isDownloaded.hashCode()
        result = 31 * result + customOrder
        return result
    }

    /**
     * Only songs with isOwner set are checked. Such a song is unavailable when no source is found
     * or the source reports itself unavailable. Every other song counts as available.
     */
    fun isAvailable(context: Context): Boolean {
        if (isOwner) {
            val source = DownloadChecker.findSource(this)
            return source != null && source.isAvailable(context)
        }
        return true
    }

    /**
     * Only the other song's file id and source id are passed on. Title, tags and row id play no
     * part, unlike in equals.
     */
    fun isSameFile(item: Song): Boolean {
        return matchFile(item.fileId, item.sourceId)
    }

    /**
     * The write order here is the read order in SongCreator.createFromParcel. Adding, removing or
     * reordering a field means changing both in step. Booleans travel as the ints 1 and 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(fileId)
        parcel.writeString(sourceId)
        parcel.writeString(fileName)
        parcel.writeString(title)
        parcel.writeString(albumName)
        parcel.writeString(artistName)
        parcel.writeString(albumArtistName)
        parcel.writeLong(duration)
        parcel.writeInt(trackNumber)
        parcel.writeString(year)
        parcel.writeString(createdDate)
        parcel.writeString(modifiedDate)
        parcel.writeLong(fileSize)
        parcel.writeInt(if (isOwner) 1 else 0)
        parcel.writeInt(if (isBlacklisted) 1 else 0)
        parcel.writeInt(if (isFavorite) 1 else 0)
        parcel.writeInt(if (isDownloaded) 1 else 0)
        parcel.writeInt(customOrder)
    }

    class SongCreator : Parcelable.Creator<Song> {
        /**
         * Reads fields back in writeToParcel's order. Any nonzero int becomes true. The `!!` calls
         * throw if a string slot holds null.
         */
        override fun createFromParcel(parcel: Parcel): Song {
            return Song(
                id = parcel.readLong(),
                fileId = parcel.readString()!!,
                sourceId = parcel.readString()!!,
                fileName = parcel.readString()!!,
                title = parcel.readString()!!,
                albumName = parcel.readString()!!,
                artistName = parcel.readString()!!,
                albumArtistName = parcel.readString()!!,
                duration = parcel.readLong(),
                trackNumber = parcel.readInt(),
                year = parcel.readString()!!,
                createdDate = parcel.readString()!!,
                modifiedDate = parcel.readString()!!,
                fileSize = parcel.readLong(),
                isOwner = parcel.readInt() != 0,
                isBlacklisted = parcel.readInt() != 0,
                isFavorite = parcel.readInt() != 0,
                isDownloaded = parcel.readInt() != 0,
                customOrder = parcel.readInt()
            )
        }

        /**
         * Required by Parcelable.Creator for building arrays of this type; the slots start out
         * null.
         */
        override fun newArray(size: Int): Array<Song?> {
            return arrayOfNulls(size)
        }
    }

    object CursorFactory {
        /**
         * Builds a Song from the current cursor row by column name. customOrder is not read from
         * the row; the caller supplies it.
         */
        fun fromCursor(cursor: Cursor, customOrder: Int): Song {
            val id = cursor.getLongOrDefault("id")
            val fileId = cursor.getStringOrEmpty("file_id")
            val sourceId = cursor.getStringOrEmpty("source_id")
            val fileName = cursor.getStringOrEmpty("file_name")
            val title = cursor.getStringOrEmpty("title")
            val artist = cursor.getStringOrEmpty("artist")
            val albumArtist = cursor.getStringOrEmpty("album_artist")
            val album = cursor.getStringOrEmpty("album")
            val createdDate = cursor.getStringOrEmpty("created_date")
            val year = cursor.getStringOrEmpty("year")
            val modifiedDate = cursor.getStringOrEmpty("last_modified_date")
            // The track number is read as text. Empty or non-numeric text becomes -1, so "7" gives
            // 7 and "" gives -1.
            val integerOrDefault: Int = cursor.getStringOrEmpty("track_number").toIntOrNull() ?: -1
            // Duration is also read as text and parsed further down. Unparsable text gives a
            // duration of 0.
            val durationText = cursor.getStringOrEmpty("duration")
            val fileSize = cursor.getLongOrDefault("file_size")
            // Each flag is true only when the column equals 1. For example, 2 or a default value
            // reads as false.
            val isOwner = cursor.getIntOrDefault("is_owner") == 1
            val isBlacklisted = cursor.getIntOrDefault("is_blacklisted") == 1
            val isFavorite = cursor.getIntOrDefault("is_favorite") == 1
            val isDownloaded = cursor.getIntOrDefault("is_downloaded") == 1
            // Track numbers of 1000 and above keep only their last three digits.
            val index = if (integerOrDefault >= 1000) integerOrDefault % 1000 else integerOrDefault
            // Arguments are positional, so album comes before artist here to match the constructor
            // order.
            return Song(
                id, fileId, sourceId, fileName, title, album, artist, albumArtist,
                durationText.toLongOrNull() ?: 0L,
                index, year, createdDate, modifiedDate, fileSize, isOwner, isBlacklisted, isFavorite, isDownloaded,
                customOrder
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Song> = SongCreator()
    }
}
