/*
 * Holds one album's metadata so it can be passed between Android components through a Parcel and
 * can load the album's songs on demand. writeToParcel and AlbumCreator form a matched pair: the
 * fields are written and read back in the same order, and the three booleans travel as 1 or 0
 * ints. equals and hashCode cover every field, including the mutable isDownloaded and isFavorite
 * flags. The display helpers put "<unknown>" in place of blank names, and displayArtist reads a
 * shared preference each time it is accessed.
 */
package app.model

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import app.repository.GetAlbumSongsCoroutine

import app.util.SettingsStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Album(
    val albumId: String,
    val albumName: String,
    val artistName: String,
    val albumArtist: String,
    val year: String,
    val songCount: Int,
    val artwork: Uri?,
    var isDownloaded: Boolean,
    var isFavorite: Boolean,
    val isBlacklisted: Boolean,
) : Parcelable, ItemLoader {

    /**
     * Blank includes whitespace-only, so an album named "   " displays as "<unknown>".
     */
    fun getDisplayAlbumName(): String {
        val albumName = this.albumName
        return if (albumName.isBlank()) "<unknown>" else albumName
    }

    /**
     * Computed on every read, so a change to the preference applies without rebuilding the Album.
     * A missing preference store or a non-numeric value such as "x" falls back to 0.
     */
    val displayArtist: String
        get() {
            // 0 shows the track artist, any other setting the album artist
            val displayArtistId =
                SettingsStore.preferences?.getString("display_artist_type", "0")?.toIntOrNull() ?: 0
            val artist = if (displayArtistId == 0) this.artistName else this.albumArtist
            return if (artist.isBlank()) {
                "<unknown>"
            } else {
                artist
            }
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the Parcel format that AlbumCreator.createFromParcel reads back, so
     * adding or reordering a field means changing both places together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(albumId)
            writeString(albumName)
            writeString(artistName)
            writeString(albumArtist)
            writeString(year)
            writeInt(songCount)
            writeParcelable(artwork, flags)
            writeInt(if (isDownloaded) 1 else 0)
            writeInt(if (isFavorite) 1 else 0)
            writeInt(if (isBlacklisted) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Album> = AlbumCreator()
    }

    /**
     * Runs the loader on the IO dispatcher so a main-thread caller is not blocked.
     */
    override suspend fun create(context: Context, sort: String?, sortAscending: Boolean): ArrayList<Song> =
        withContext(Dispatchers.IO) {
            // Builds the loader with this album, the sort column and the direction, then calls it
            // through its invoke operator; the resulting song list is returned from the IO
            // context.
            GetAlbumSongsCoroutine(this@Album, sortAscending, context, sort)()
        }

    /**
     * Uses the Java-style multiply-by-31 chain, with 1231/1237 as the true/false values that
     * java.lang.Boolean uses. Because isDownloaded and isFavorite are vars, changing either one
     * changes the hash of an album already stored in a hash-based collection.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = albumId.hashCode()
        result = prime * result + albumName.hashCode()
        result = prime * result + artistName.hashCode()
        result = prime * result + albumArtist.hashCode()
        result = prime * result + year.hashCode()
        result = prime * result + songCount
        result = prime * result + (artwork?.hashCode() ?: 0)
        result = prime * result + if (isDownloaded) 1231 else 1237
        result = prime * result + if (isFavorite) 1231 else 1237
        return prime * result + if (isBlacklisted) 1231 else 1237
    }

    /**
     * Checks the same fields as hashCode, so equal albums hash equally. Two albums with the same
     * albumId but different favorite flags are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Album) return false
        if (albumId != other.albumId) return false
        if (albumName != other.albumName) return false
        if (artistName != other.artistName) return false
        if (albumArtist != other.albumArtist) return false
        if (year != other.year) return false
        if (songCount != other.songCount) return false
        if (artwork != other.artwork) return false
        if (isDownloaded != other.isDownloaded) return false
        if (isFavorite != other.isFavorite) return false
        return if (isBlacklisted != other.isBlacklisted) false else true
    }

    override fun toString(): String {
        return "Album(id=$albumId, albumName=$albumName, artistName=$artistName, albumArtist=$albumArtist, year=$year, songCount=$songCount, artwork=$artwork, isDownloaded=$isDownloaded, isFavorite=$isFavorite, isBlacklisted=$isBlacklisted)"
    }

    class AlbumCreator : Parcelable.Creator<Album> {
        /**
         * Reads must follow writeToParcel's order exactly; the !! reads throw if a null string was
         * written for any of the five required text fields.
         */
        override fun createFromParcel(parcel: Parcel): Album {
            return Album(
                albumId = parcel.readString()!!,
                albumName = parcel.readString()!!,
                artistName = parcel.readString()!!,
                albumArtist = parcel.readString()!!,
                year = parcel.readString()!!,
                songCount = parcel.readInt(),
                artwork = parcel.readParcelable(Album::class.java.classLoader),
                isDownloaded = parcel.readInt() != 0,
                isFavorite = parcel.readInt() != 0,
                isBlacklisted = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Album?> {
            return Array(size) { null }
        }
    }
}
