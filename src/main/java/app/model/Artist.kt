/*
 * Represents one artist for display, Parcel transfer and song loading, and ArtistCursorFactory
 * builds instances from database cursor rows. writeToParcel and ArtistCreator read and write the
 * fields in the same order, with the booleans stored as 1 or 0 ints. equals and hashCode cover
 * every field, including the mutable flags. The cursor factory picks the artist name column from a
 * display preference and also uses that name as the artist id, so the same row can produce a
 * different id under a different setting.
 */
package app.model

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getStringOrEmpty
import app.config.CursorUtils.getStringOrNull

import app.repository.ArtistSongsLoader

import app.util.AppUtil
import app.util.SettingsStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Artist(
    val artistId: String,
    val artistName: String,
    val artistImage: String?,
    val artwork: Uri?,
    val albumCount: Int,
    val songCount: Int,
    var isDownloaded: Boolean,
    var isFavorite: Boolean,
    val isBlacklisted: Boolean,
) : Parcelable, ItemLoader {

    /**
     * A blank or whitespace-only name displays as "<unknown>".
     */
    fun getDisplayArtistName(): String {
        val artistName = this.artistName
        val retVal = if (artistName.isBlank()) "<unknown>" else artistName
        return retVal
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the Parcel format that ArtistCreator reads back. artistImage is the only
     * nullable string here, and it is read back without a null assertion.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(artistId)
        dest.writeString(artistName)
        dest.writeString(artistImage)
        dest.writeParcelable(artwork, flags)
        dest.writeInt(albumCount)
        dest.writeInt(songCount)
        dest.writeInt(if (isDownloaded) 1 else 0)
        dest.writeInt(if (isFavorite) 1 else 0)
        dest.writeInt(if (isBlacklisted) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Artist> = ArtistCreator()
    }

    /**
     * Runs ArtistSongsLoader.load on the IO dispatcher and returns its song list, passing the sort
     * column and direction through unchanged.
     */
    override suspend fun create(context: Context, sort: String?, sortAscending: Boolean): ArrayList<Song> =
        withContext(Dispatchers.IO) {
            ArtistSongsLoader(this@Artist, sortAscending, context, sort).load()
        }

    /**
     * Same 31-multiplier scheme as Album, with 1231/1237 for booleans. Toggling isDownloaded or
     * isFavorite changes the hash.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = artistId.hashCode()
        result = prime * result + artistName.hashCode()
        result = prime * result + (artistImage?.hashCode() ?: 0)
        result = prime * result + (artwork?.hashCode() ?: 0)
        result = prime * result + albumCount
        result = prime * result + songCount
        result = prime * result + if (isDownloaded) 1231 else 1237
        result = prime * result + if (isFavorite) 1231 else 1237
        result = prime * result + if (isBlacklisted) 1231 else 1237
        return result
    }

    /**
     * Compares the same fields as hashCode. A nullable artistImage or artwork counts as equal only
     * when both sides are null or both are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Artist) return false
        if (artistId != other.artistId) return false
        if (artistName != other.artistName) return false
        if (artistImage != other.artistImage) return false
        if (artwork != other.artwork) return false
        if (albumCount != other.albumCount) return false
        if (songCount != other.songCount) return false
        if (isDownloaded != other.isDownloaded) return false
        if (isFavorite != other.isFavorite) return false
        return if (isBlacklisted != other.isBlacklisted) false else true
    }

    override fun toString(): String {
        return "Artist(id=$artistId, artistName=$artistName, artistImage=$artistImage, artwork=$artwork, albumCount=$albumCount, songCount=$songCount, isDownloaded=$isDownloaded, isFavorite=$isFavorite, isBlacklisted=$isBlacklisted)"
    }

    class ArtistCreator : Parcelable.Creator<Artist> {
        /**
         * Reads must follow writeToParcel's order. artistId and artistName use !!, so a null
         * written for either of them throws here.
         */
        override fun createFromParcel(parcel: Parcel): Artist {
            return Artist(
                artistId = parcel.readString()!!,
                artistName = parcel.readString()!!,
                artistImage = parcel.readString(),
                artwork = parcel.readParcelable(Artist::class.java.classLoader),
                albumCount = parcel.readInt(),
                songCount = parcel.readInt(),
                isDownloaded = parcel.readInt() != 0,
                isFavorite = parcel.readInt() != 0,
                isBlacklisted = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Artist?> {
            return Array(size) { null }
        }
    }

    object ArtistCursorFactory {
        /**
         * Reads only the row the cursor is currently on; the caller is responsible for positioning
         * it first.
         */
        fun fromCursor(cursor: Cursor): Artist {

            // Used only to build the artwork Uri further down.
            val fileId = cursor.getStringOrEmpty("file_id")
            val sourceId = cursor.getStringOrEmpty("source_id")

            // 0 reads the track artist column, any other setting the album artist column
            val ordinal =
                SettingsStore.preferences?.getString("display_artist_type", "0")?.toIntOrNull() ?: 0

            val artistName =
                if (ordinal == 0) cursor.getStringOrEmpty("artist") else cursor.getStringOrEmpty("album_artist")
            // A flag is true only when the column holds exactly 1; any other value, for example 2,
            // leaves it false.
            val isDownloaded = if (cursor.getIntOrDefault("artistIsDownloaded") == 1) true else false
            val isFavorite = if (cursor.getIntOrDefault("artistIsFavorite") == 1) true else false
            val isBlacklisted = if (cursor.getIntOrDefault("artistIsBlacklisted") == 1) true else false
            val songCount = cursor.getIntOrDefault("numsongs")
            val albumCount = cursor.getIntOrDefault("numalbums")

            // Blank images and the "spacer.gif" placeholder are replaced with null
            var artistImage = cursor.getStringOrNull("artist_image")
            if (artistImage != null && artistImage.isBlank()) artistImage = null
            // The second argument is ignoreCase = false, so the match is case-sensitive:
            // "SPACER.GIF" would be kept as the image.
            if (artistImage != null && artistImage.contains("spacer.gif", false)
            ) artistImage = null

            // Artwork comes from the row's file and source ids, not from artistImage.
            val artwork = AppUtil.getAlbumArtUri(fileId, sourceId)
            // artistId is filled with the chosen name, so two rows with the same name produce
            // equal ids, and switching the display setting from artist to album artist changes the
            // id.
            return Artist(
                artistName = artistName,
                artistId = artistName,
                artistImage = artistImage,
                artwork = artwork,
                albumCount = albumCount,
                songCount = songCount,
                isDownloaded = isDownloaded,
                isFavorite = isFavorite,
                isBlacklisted = isBlacklisted
            )
        }
    }
}
