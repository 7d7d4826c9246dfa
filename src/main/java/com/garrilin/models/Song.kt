/*
 * Models one music track: fromCursor turns a database cursor row into a Song, the Parcel
 * constructor and writeToParcel pass it between components, and the getters derive display strings
 * from the stored fields. Lookups that depend on where the file lives go through
 * SourceRegistry.findSource or MediaSources keyed by sourceId, while fileId identifies the file
 * within that source. toMediaItem wraps the song for ExoPlayer and tags the item with the song
 * itself. The Parcel constructor must read fields in exactly the order writeToParcel writes them,
 * and equals, hashCode and toString all cover the same seventeen fields.
 */
package com.garrilin.models

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.emoji2.text.l_2
import com.google.android.exoplayer2.MediaItem as ExoMediaItem
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow
import media.MediaItem
import playback.PlaybackManager
import registry.SourceRegistry
import source.MediaSource
import source.MediaSources
import source.MetadataSource
import util.FileUris

/**
 * Domain model representing the internal state of a music track.
 *
 *
 * Contains provider metadata (e.g., `fileId`), human-friendly fields (title, artist,
 * album, etc.), file metadata (size, duration, year, dates) and local state (isFavorite, isBlacklisted, isDownloaded)
 */
class Song : Parcelable, MediaItem {
  /**
   * Row id from the "id" column; isSameAs ignores it, but equals and hashCode include it.
   */
  val id: Long
  /**
   * Together with sourceId this names the file; getFileUri, streamUri and getMetadata all pass
   * this pair on unchanged.
   */
  override val fileId: String

  override val sourceId: String
  val fileName: String
  val title: String

  val albumName: String
  val artistName: String
  val duration: Long
  val trackNumber: Int
  val year: String
  val createdDate: String
  val modifiedDate: String
  val fileSize: Long
  val isOwner: Boolean
  /**
   * Mutable, unlike most fields, and still part of equals and hashCode.
   */
  var isBlacklisted: Boolean
  var isFavorite: Boolean
  val isDownloaded: Boolean

  /**
   * Stores every value exactly as given with no checks; the track-number clamping and numeric
   * fallbacks happen only in fromCursor.
   */
  constructor(
    id: Long,
    fileId: String,
    sourceId: String,
    fileName: String,
    title: String,
    albumName: String,
    artistName: String,
    duration: Long,
    trackNumber: Int,
    year: String,
    createdDate: String,
    modifiedDate: String,
    fileSize: Long,
    isOwner: Boolean,
    isBlacklisted: Boolean,
    isFavorite: Boolean,
    isDownloaded: Boolean,
  ) {
    this.id = id
    this.fileId = fileId
    this.sourceId = sourceId
    this.fileName = fileName
    this.title = title
    this.albumName = albumName
    this.artistName = artistName
    this.duration = duration
    this.trackNumber = trackNumber
    this.year = year
    this.createdDate = createdDate
    this.modifiedDate = modifiedDate
    this.fileSize = fileSize
    this.isOwner = isOwner
    this.isBlacklisted = isBlacklisted
    this.isFavorite = isFavorite
    this.isDownloaded = isDownloaded
  }

  /**
   * Reads the slots in the same order writeToParcel writes them; a reordered field on either side
   * shifts every later value. The !! calls throw if a string slot holds null, which writeToParcel
   * never writes because every string field is non-null.
   */
  constructor(
    `in`: Parcel
  ) {
    id = `in`.readLong()
    fileId = `in`.readString()!!
    sourceId = `in`.readString()!!
    fileName = `in`.readString()!!
    title = `in`.readString()!!
    albumName = `in`.readString()!!
    artistName = `in`.readString()!!
    duration = `in`.readLong()
    trackNumber = `in`.readInt()
    year = `in`.readString()!!
    createdDate = `in`.readString()!!
    modifiedDate = `in`.readString()!!
    fileSize = `in`.readLong()
    isOwner = `in`.readInt() != 0
    isBlacklisted = `in`.readInt() != 0
    isFavorite = `in`.readInt() != 0
    isDownloaded = `in`.readInt() != 0
  }

  /**
   * Resolved through MediaSources on every access; nothing is cached, so the result follows the
   * current state of MediaSources.
   */
  override val sourceItem: MediaSource?
    get() = MediaSources.sourceOf(this)

  /**
   * Returns a `Uri` built from the file id and source id of this song.
   */
  fun getFileUri(): Uri {
    // Delegates to FileUris.create with the fileId and sourceId pair.
    return FileUris.create(this.fileId, this.sourceId)
  }


  val artistOrSizeLabel: String
    /**
     * Returns the artist if present, otherwise computes a human-readable file size
     * string from the `fileSize` value (e.g. "3.2 MB"). If size is unknown
     * returns `<unknown>`.
     */
    get() {
      return if (this.artistName.isNotBlank())
        this.artistName
      else if (this.fileSize > 0L) {
        var sizeFormatted: String? = null
        try {
          val units =
            arrayOf<String?>("B", "KB", "MB", "GB", "TB")
          // Example: fileSize 3355443 gives log10 ratio of about 2.17, truncated to 2, so size is
          // 3355443 / 1048576 = 3.2 and the label is "3.2 MB".
          val digitGroups =
            (log10(this.fileSize.toDouble()) / log10(1024.0)).toInt()
          val size =
            fileSize / 1024.0.pow(digitGroups.toDouble())

          // The pattern groups thousands and keeps at most one decimal, so 1023 bytes gives
          // digitGroups 0 and "1,023 B".
          sizeFormatted =
            DecimalFormat("#,##0.#").format(size) + " " + units[digitGroups]
        } catch (_: Exception) {
        }
        // Any failure leaves sizeFormatted null and yields an empty label; for example, a size of
        // 1024^5 bytes or more gives digitGroups 5, which is past the end of units and throws.
        if (sizeFormatted != null) sizeFormatted else ""
      } else {
        "<unknown>"
      }
    }

  val displayTitle: String
    /**
     * Returns a title suitable for display.
     *
     *
     * Priority:
     *
     *  1. Use `title` if it is not blank.
     *  1. Otherwise, derive a title from `fileName` by removing everything
     * from the first '.' character on (i.e. strip the extension).
     *
     *
     * If the song has no file name, an empty string is returned.
     *
     * @return a human-friendly title string for UI display
     */
    get() {
      if (!this.title.isBlank()) {
        return this.title
      } else if ("" != this.fileName) {
        val start = this.fileName.indexOf('.')
        if (start != -1) {
          // Example: "live.set.mp3" gives "live", and a name starting with a dot, such as
          // ".hidden", gives an empty title.
          return this.fileName.substring(0, start)
        }
        return this.fileName
      }
      return ""
    }

  /**
   * Reads uri once so the same value is both the playback URI and the cache key; the tag lets the
   * player item be mapped back to this Song.
   */
  fun toMediaItem(): ExoMediaItem {
    val uri = uri
    return ExoMediaItem.Builder()
      .setUri(uri)
      .setMimeType("audio/*")
      .setCustomCacheKey(uri.toString())
      .setTag(this)
      .build()
  }

  fun getMetadata(context: Context): Map<String, String> {
    val fileId = this.fileId
    val source = SourceRegistry.findSource(this.sourceId)
    // Only a source that implements MetadataSource can supply metadata; an unknown source id or a
    // plain source both give an empty map.
    return if ((source is MetadataSource)) {
      source.getMetadata(context, fileId)
    } else {
      emptyMap()
    }
  }


  /**
   * Unlike getMetadata, a missing source is not tolerated here: an unregistered sourceId throws
   * IllegalArgumentException instead of returning a fallback.
   */
  val streamUri: Uri
    get() {
      val fileId = this.fileId
      val source = SourceRegistry.findSource(this.sourceId)
      if (source != null) {
        return source.getStreamUri(fileId)
      }
      throw IllegalArgumentException("source not found")
    }

  val isLocal: Boolean
    get() = MediaSources.isLocal(this)

  /**
   * Zero means the parcel carries no file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Booleans go out as 1 or 0 ints, and the Parcel constructor maps any nonzero value back to
   * true.
   */
  override fun writeToParcel(
    out: Parcel,
    flags: Int
  ) {
    out.writeLong(this.id)
    out.writeString(this.fileId)
    out.writeString(this.sourceId)
    out.writeString(this.fileName)
    out.writeString(this.title)
    out.writeString(this.albumName)
    out.writeString(this.artistName)
    out.writeLong(this.duration)
    out.writeInt(this.trackNumber)
    out.writeString(this.year)
    out.writeString(this.createdDate)
    out.writeString(this.modifiedDate)
    out.writeLong(this.fileSize)
    out.writeInt((if (this.isOwner) 1 else 0))
    out.writeInt((if (this.isBlacklisted) 1 else 0))
    out.writeInt((if (this.isFavorite) 1 else 0))
    out.writeInt((if (this.isDownloaded) 1 else 0))
  }

  /**
   * Matches on fileId alone, so a song with the same fileId under another source also counts as
   * current; with no current song the comparison is against null and gives false.
   */
  val isCurrentSong: Boolean
    get() {
      return this.fileId == PlaybackManager.currentSong?.fileId
    }

  /**
   * A song the user does not own counts as available without checking; an owned song needs its
   * source to report isAvailable, and a missing source gives false.
   */
  fun isAvailableLocally(context: Context): Boolean {
    return (!this.isOwner
        || (MediaSources.sourceOf(this)?.isAvailable(context) ?: false))
  }

  /**
   * Identity check on file id and source id only, unlike equals, which also requires every
   * metadata and state field to match.
   */
  fun isSameAs(other: MediaItem): Boolean {
    return matchesIdAndSource(other.fileId, other.sourceId)
  }

  /**
   * Compares all seventeen fields, so the same file with a different favorite or blacklist state
   * is not equal; use isSameAs for identity.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Song) return false
    if (id != other.id) return false
    if (fileId != other.fileId) return false
    if (sourceId != other.sourceId) return false
    if (fileName != other.fileName) return false
    if (title != other.title) return false
    if (albumName != other.albumName) return false
    if (artistName != other.artistName) return false
    if (duration != other.duration) return false
    if (trackNumber != other.trackNumber) return false
    if (year != other.year) return false
    if (createdDate != other.createdDate) return false
    if (modifiedDate != other.modifiedDate) return false
    if (fileSize != other.fileSize) return false
    if (isOwner != other.isOwner) return false
    if (isBlacklisted != other.isBlacklisted) return false
    if (isFavorite != other.isFavorite) return false
    return isDownloaded == other.isDownloaded
  }

  /**
   * Folds the same fields that equals compares, in the same order, with the usual multiply-by-31
   * step, so equal songs hash alike.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + fileId.hashCode()
    result = 31 * result + sourceId.hashCode()
    result = 31 * result + fileName.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + albumName.hashCode()
    result = 31 * result + artistName.hashCode()
    result = 31 * result + duration.hashCode()
    result = 31 * result + trackNumber
    result = 31 * result + year.hashCode()
    result = 31 * result + createdDate.hashCode()
    result = 31 * result + modifiedDate.hashCode()
    result = 31 * result + fileSize.hashCode()
    result = 31 * result + (if (isOwner) 1 else 0)
    result = 31 * result + (if (isBlacklisted) 1 else 0)
    result = 31 * result + (if (isFavorite) 1 else 0)
    result = 31 * result + (if (isDownloaded) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "Song(id=$id, fileId=$fileId, sourceId=$sourceId, fileName=$fileName, title=$title, " +
        "albumName=$albumName, artistName=$artistName, duration=$duration, trackNumber=$trackNumber, " +
        "year=$year, createdDate=$createdDate, modifiedDate=$modifiedDate, fileSize=$fileSize, " +
        "isOwner=$isOwner, isBlacklisted=$isBlacklisted, isFavorite=$isFavorite, isDownloaded=$isDownloaded)"
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Song> =
      object : Parcelable.Creator<Song> {
        override fun createFromParcel(`in`: Parcel): Song {
          return Song(`in`)
        }

        override fun newArray(size: Int): Array<Song?> {
          return arrayOfNulls(size)
        }
      }

    /**
     * Builds a Song from the cursor's current row; the caller positions the cursor and keeps
     * ownership of it.
     */
    @JvmStatic
    fun fromCursor(cursor: Cursor): Song {
      val id = l_2.n(cursor, "id")

      val fileId = l_2.q(cursor, "file_id")

      val sourceName = l_2.q(cursor, "source_id")

      val fileName = l_2.q(cursor, "file_name")

      val trackNumber = l_2.q(cursor, "track_number")

      val title = l_2.q(cursor, "title")

      val duration = l_2.q(cursor, "duration")

      val artist = l_2.q(cursor, "artist")

      val album = l_2.q(cursor, "album")

      val createDate = l_2.q(cursor, "created_date")

      val year = l_2.q(cursor, "year")

      val lastModifiedDate = l_2.q(cursor, "last_modified_date")

      // Non-numeric or empty text becomes -1, for example "A1" gives -1 and "07" gives 7.
      val trackStr = trackNumber.toIntOrNull()
      val track = trackStr ?: -1

      // Unparseable duration text becomes 0, as does an empty value.
      val durationL = duration.toLongOrNull()
      val dur = durationL ?: 0L

      // file_size is read straight from the cursor so that SQL NULL can be told apart and mapped
      // to 0, which artistOrSizeLabel then shows as "<unknown>" when there is no artist.
      val songFileSize = cursor.getColumnIndex("file_size")
      val fileSize =  if (cursor.isNull(songFileSize)) null else cursor.getLong(songFileSize)
      val fileSizeValue = fileSize ?: 0L


      // Only the value 1 counts as true; 0, 2 or any other value gives false.
      val isOwner = l_2.m(cursor, "is_owner") == 1
      val isBlacklisted = l_2.m(cursor, "is_blacklisted") == 1
      val isFavorite = l_2.m(cursor, "is_favorite") == 1
      val isDownloaded = l_2.m(cursor, "is_downloaded") == 1

      // Track numbers of 1000 and above keep only their last three digits
      val normalizedTrack = if (track >= 1000) track % 1000 else track

      // Named arguments keep the mapping readable; note that the "source_id" column feeds sourceId
      // and "last_modified_date" feeds modifiedDate.
      return Song(
        id = id,
        fileId = fileId,
        sourceId = sourceName,
        fileName = fileName,
        title = title,
        albumName = album,
        artistName = artist,
        duration = dur,
        trackNumber = normalizedTrack,
        year = year,
        createdDate = createDate,
        modifiedDate = lastModifiedDate,
        fileSize = fileSizeValue,
        isOwner = isOwner,
        isBlacklisted = isBlacklisted,
        isFavorite = isFavorite,
        isDownloaded = isDownloaded
      )
    }
  }
}
