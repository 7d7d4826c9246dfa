/*
 * Carries tag text and embedded artwork for one audio track. AudioTagFactory builds an AudioTag
 * either from ExoPlayer track metadata, which it merges from ID3 text and picture frames, FLAC
 * picture frames and Vorbis comments, or from an ExoPlayer MediaMetadata object. Instances travel
 * through a Parcel in a fixed field order, and equals and hashCode compare the artwork byte array
 * by content rather than by reference.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.flac.PictureFrame
import com.google.android.exoplayer2.metadata.flac.VorbisComment
import com.google.android.exoplayer2.metadata.id3.ApicFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray

import java.util.Arrays

/**
 * Every field is nullable because a tag may lack any of them. duration and artwork are vars, so
 * they can be set after construction.
 */
class AudioTag(
    val title: String?,
    val artist: String?,
    val album: String?,
    val albumArtist: String?,
    val trackNumber: String?,
    var duration: String?,
    val year: String?,
    val genre: String?,
    var artwork: ByteArray?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the Parcel format that AudioTagCreator reads back; writeByteArray and
     * createByteArray together carry a null artwork as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(artist)
        dest.writeString(album)
        dest.writeString(albumArtist)
        dest.writeString(trackNumber)
        dest.writeString(duration)
        dest.writeString(year)
        dest.writeString(genre)
        dest.writeByteArray(artwork)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTag> = AudioTagCreator()
    }

    /**
     * Arrays.hashCode hashes the bytes themselves, so two tags holding equal artwork in separate
     * arrays hash the same, which matches the Arrays.equals check in equals.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = title?.hashCode() ?: 0
        result = prime * result + (artist?.hashCode() ?: 0)
        result = prime * result + (album?.hashCode() ?: 0)
        result = prime * result + (albumArtist?.hashCode() ?: 0)
        result = prime * result + (trackNumber?.hashCode() ?: 0)
        result = prime * result + (duration?.hashCode() ?: 0)
        result = prime * result + (year?.hashCode() ?: 0)
        result = prime * result + (genre?.hashCode() ?: 0)
        result = prime * result + (if (artwork != null) Arrays.hashCode(artwork) else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioTag) return false
        if (title != other.title) return false
        if (artist != other.artist) return false
        if (album != other.album) return false
        if (albumArtist != other.albumArtist) return false
        if (trackNumber != other.trackNumber) return false
        if (duration != other.duration) return false
        if (year != other.year) return false
        if (genre != other.genre) return false
        // Arrays.equals treats two null arrays as equal and compares non-null arrays element by
        // element.
        return Arrays.equals(artwork, other.artwork)
    }

    override fun toString(): String {
        // contentToString lists every byte, so a tag with large artwork produces a very long
        // string; a null artwork prints as "null".
        return "AudioTag(title=$title, artist=$artist, album=$album, albumArtist=$albumArtist, trackNumber=$trackNumber, duration=$duration, year=$year, genre=$genre, artwork=${artwork.contentToString()})"
    }

    class AudioTagCreator : Parcelable.Creator<AudioTag> {
        override fun createFromParcel(parcel: Parcel): AudioTag {
            return AudioTag(
                title = parcel.readString(),
                artist = parcel.readString(),
                album = parcel.readString(),
                albumArtist = parcel.readString(),
                trackNumber = parcel.readString(),
                duration = parcel.readString(),
                year = parcel.readString(),
                genre = parcel.readString(),
                artwork = parcel.createByteArray()
            )
        }

        override fun newArray(size: Int): Array<AudioTag?> {
            return Array(size) { null }
        }
    }

    object AudioTagFactory {
        /**
         * Collects metadata only from the first track group whose formats carry any. For example,
         * if group 0 has none and group 1 has some, all of group 1's format metadata is merged and
         * the groups after it are ignored.
         */
        fun fromTrackGroup(trackGroups: TrackGroupArray): AudioTag {

            var metadata: Metadata? = null
            loop@ for (i in 0 until trackGroups.length) {
                val trackGroup: TrackGroup = trackGroups[i]
                for (j in 0 until trackGroup.length) {
                    val format: Format = trackGroup.getFormat(j)
                    val formatMetadata = format.metadata
                    // The first non-null metadata seen becomes the base, and every later format in
                    // the same group appends its entries to it.
                    if (metadata == null) {
                        metadata = formatMetadata
                    } else {
                        metadata = metadata.copyWithAppendedEntriesFrom(formatMetadata)
                    }
                }

                // Stops after a whole group has been scanned, so all formats within that group
                // contribute before the loop exits.
                if (metadata != null) {
                    break@loop
                }
            }

            // Throws when no track group carries metadata, so callers must be ready to catch a
            // RuntimeException.
            if (metadata == null) {
                throw RuntimeException("metadata is null")
            } else {
                var tagFound = false
                var title: String? = null
                var artist: String? = null
                var album: String? = null
                var albumArtist: String? = null
                var trackNumber: String? = null
                var duration: String? = null
                var year: String? = null
                var genre: String? = null
                var art: ByteArray? = null

                // Entries are applied in order, so a later entry overwrites an earlier one. If
                // both an ApicFrame and a PictureFrame are present, the last one's picture is
                // kept.
                for (i in 0 until metadata.length()) {
                    val entry = metadata.get(i)
                    if (entry is ApicFrame) {
                        tagFound = true
                        val attachedPicture = entry
                        art = attachedPicture.pictureData
                    } else if (entry is PictureFrame) {
                        tagFound = true
                        val pictureFrame: PictureFrame = entry
                        art = pictureFrame.pictureData
                    } else if (entry is TextInformationFrame) {
                        tagFound = true
                        val textFrame = entry
                        val value: String = textFrame.value
                        val id: String = textFrame.id
                        // Both "TLE" and "TLEN" feed duration, and whichever comes later wins.
                        // Text frames with ids not listed here are skipped but still set tagFound.
                        when (id) {
                            "TLE" -> duration = value
                            "TALB" -> album = value
                            "TCON" -> genre = value
                            "TIT2" -> title = value
                            "TLEN" -> duration = value
                            "TPE1" -> artist = value
                            "TPE2" -> albumArtist = value
                            "TRCK" -> trackNumber = value
                            "TYER" -> year = value
                        }
                    } else if (entry is VorbisComment) {
                        tagFound = true
                        val vorbisComment: VorbisComment = entry
                        val key = vorbisComment.key
                        val value = vorbisComment.value
                        // Keys are matched exactly and case-sensitively, so "Title" is not picked
                        // up. Vorbis comments never fill albumArtist, year or duration here.
                        when (key) {
                            "TRACKNUMBER" -> trackNumber = value
                            "ALBUM" -> album = value
                            "GENRE" -> genre = value
                            "TITLE" -> title = value
                            "ARTIST" -> artist = value
                        }
                    }
                }

                // tagFound only records that a recognised entry type was present. A single text
                // frame with an unmapped id still produces an AudioTag whose fields are all null.
                if (tagFound) {
                    return AudioTag(
                        title = title,
                        artist = artist,
                        album = album,
                        albumArtist = albumArtist,
                        trackNumber = trackNumber,
                        duration = duration,
                        year = year,
                        genre = genre,
                        artwork = art
                    )
                } else {
                    // Reached when metadata exists but contains none of the four handled entry
                    // types.
                    throw RuntimeException("No Metadata Found")
                }
            }
        }

        /**
         * Each field is converted with toString, so a numeric trackNumber of 3 becomes "3".
         * duration is always null on this path because it is not read from MediaMetadata.
         */
        fun fromMetadata(metadata: MediaMetadata): AudioTag {
            return AudioTag(
                title = metadata.title?.toString(),
                artist = metadata.artist?.toString(),
                album = metadata.albumTitle?.toString(),
                albumArtist = metadata.albumArtist?.toString(),
                trackNumber = metadata.trackNumber?.toString(),
                duration = null,
                year = metadata.releaseYear?.toString(),
                genre = metadata.genre?.toString(),
                artwork = metadata.artworkData,
            )
        }
    }
}
