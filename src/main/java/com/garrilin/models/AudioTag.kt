/*
 * AudioTag holds the descriptive tags of one audio track as nullable strings plus optional artwork
 * bytes, and it can be parcelled. Its companion builds tags from two player-side sources.
 * fromTrackGroups merges the Metadata attached to track formats and maps ID3 text frames, FLAC
 * picture frames, ID3 picture frames and Vorbis comments onto fields. fromMediaMetadata copies
 * values from an already parsed MediaMetadata. Parcelling writes the eight strings and then the
 * artwork, and createFromParcel reads them back in that order.
 */
package com.garrilin.models

import android.os.Parcel
import android.os.Parcelable
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.flac.PictureFrame
import com.google.android.exoplayer2.metadata.flac.VorbisComment
import com.google.android.exoplayer2.metadata.id3.ApicFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import player.MediaMetadata
import source.TrackGroupArray

data class AudioTag(
    val title: String?, val artist: String?, val album: String?,
    val albumArtist: String?,
    val trackNumber: String?,
    var duration: String?,
    val year: String?,
    val genre: String?, var artwork: ByteArray?,
) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(title)
    parcel.writeString(artist)
    parcel.writeString(album)
    parcel.writeString(albumArtist)
    parcel.writeString(trackNumber)
    parcel.writeString(duration)
    parcel.writeString(year)
    parcel.writeString(genre)
    // writeByteArray stores a length prefix, and a null array comes back as null through
    // createByteArray in createFromParcel.
    parcel.writeByteArray(artwork)
  }

  companion object CREATOR : Parcelable.Creator<AudioTag> {

    /**
     * Unlike Album, no field here is read with a non-null assertion, so nulls written for absent
     * tags come back as nulls.
     */
    override fun createFromParcel(parcel: Parcel): AudioTag {
      return AudioTag(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createByteArray()
      )

    }

    override fun newArray(size: Int): Array<AudioTag?> {
      return arrayOfNulls(size)
    }

    @JvmStatic
    fun fromTrackGroups(trackGroups: TrackGroupArray): AudioTag {
      // Within one group, the metadata of each format is accumulated by appending entries, so a
      // group with two formats yields one Metadata holding both formats' entries.
      var metadata: Metadata? = null

      // Stops at the first track group whose formats carry any metadata
      for (i in 0 until trackGroups.length) {
        val group = trackGroups[i]
        for (j in 0 until group.length) {
          val format = group.getFormat(j)

          if (metadata == null) {
            metadata = format.metadata
          } else {
            metadata = metadata.copyWithAppendedEntriesFrom(format.metadata)
          }
        }
        if (metadata != null) break
      }

      // Throws when no group supplied any metadata, including when trackGroups is empty.
      if (metadata == null) throw RuntimeException("metadata is null")

      var title: String? = null
      var album: String? = null
      var artist: String? = null
      var albumArtist: String? = null
      var trackNumber: String? = null
      var duration: String? = null
      var genre: String? = null
      var year: String? = null
      var artwork: ByteArray? = null
      // Set for every entry whose type is one of the handled frame kinds, even when its id or key
      // matches none of the branches. Entries of any other type skip it through continue.
      var hasMetadata = false

      for (i in 0 until metadata.length()) {
        when (val entry: Metadata.Entry = metadata[i]) {
          is TextInformationFrame -> {
            // Both TLEN and TLE fill duration. When several entries set the same field, the later
            // one in metadata order wins; this also applies to artwork when both a PictureFrame
            // and an ApicFrame are present.
            when (entry.id) {
              "TLEN" -> {
                duration = entry.value
              }
              "TLE" -> {
                duration = entry.value
              }
              "TYER" -> {
                year = entry.value
              }
              "TIT2" -> {
                title = entry.value
              }
              "TALB" -> {
                album = entry.value
              }
              "TPE1" -> {
                artist = entry.value
              }
              "TPE2" -> {
                albumArtist = entry.value
              }
              "TRCK" -> {
                trackNumber = entry.value
              }
              "TCON" -> {
                genre = entry.value
              }
            }
          }
          is PictureFrame -> {
            artwork = entry.pictureData
          }
          is ApicFrame -> {
            artwork = entry.pictureData
          }
          is VorbisComment -> {
            // Vorbis comments fill only title, album, artist, track number and genre, so album
            // artist, year and duration stay null unless ID3 frames set them.
            when (entry.key) {
              "TITLE" -> {
                title = entry.value
              }
              "ALBUM" -> {
                album = entry.value
              }
              "ARTIST" -> {
                artist = entry.value
              }
              "TRACKNUMBER" -> {
                trackNumber = entry.value
              }
              "GENRE" -> {
                genre = entry.value
              }
            }
          }
          else ->{
            continue
          }
        }
        hasMetadata = true
      }
      // For example, metadata holding only entries of unhandled types reaches this point with
      // hasMetadata false and throws.
      if (!hasMetadata) throw RuntimeException("No Metadata Found")

      return AudioTag(title, artist, album, albumArtist, trackNumber, duration, year, genre, artwork)
    }

    @JvmStatic
    fun fromMediaMetadata(metadata: MediaMetadata): AudioTag {
      val title = metadata.title?.toString()
      val album = metadata.albumTitle?.toString()
      val artist = metadata.artist?.toString()
      val albumArtist = metadata.albumArtist?.toString()
      val trackNumber = metadata.G?.toString()
      val year = metadata.O?.toString()
      val genre = metadata.W?.toString()
      val artwork = metadata.artworkData

      // Duration is always null here, because no MediaMetadata field is read for it.
      return AudioTag(title, artist, album, albumArtist, trackNumber, null, year, genre, artwork)
    }
  }
}
