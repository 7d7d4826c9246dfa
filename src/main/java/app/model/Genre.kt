/*
 * Genre describes a genre with a song count and three flags, can be written to a Parcel, and loads
 * its songs by handing itself to GenreSongsTask on the IO dispatcher. isDownloaded and isFavorite
 * are var, and because they are constructor properties of a data class, changing them changes
 * equals and hashCode.
 */
package app.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.repository.GenreSongsTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class Genre(
    val id: String,
    val name: String,
    val numSongs: Int,
    var isDownloaded: Boolean,
    var isFavorite: Boolean,
    val isBlacklisted: Boolean,
) : Parcelable, ItemLoader {

    /**
     * A blank name, e.g. "" or "  ", shows as "<unknown>"; name itself stays unchanged.
     */
    val displayName: String
        get() = if (name.isBlank()) "<unknown>" else name

    override fun describeContents(): Int = 0

    /**
     * Order is id, name, count, then the three flags as 1 or 0; createFromParcel reads the same
     * sequence and treats nonzero as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(numSongs)
        dest.writeInt(if (isDownloaded) 1 else 0)
        dest.writeInt(if (isFavorite) 1 else 0)
        dest.writeInt(if (isBlacklisted) 1 else 0)
    }

    /**
     * Passes this genre itself to the task. The task runs on the IO dispatcher, so callers need
     * not switch threads.
     */
    override suspend fun create(context: Context, order: String?, isAscending: Boolean): ArrayList<Song> = withContext(
        Dispatchers.IO
    ) {
        // The list returned by run() is the result of create; order and isAscending are forwarded
        // unchanged.
        GenreSongsTask(
            this@Genre, isAscending, context, order
        ).run()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Genre> = object : Parcelable.Creator<Genre> {
            override fun createFromParcel(parcel: Parcel): Genre {
                val id = parcel.readString()!!
                val name = parcel.readString()!!
                val numSongs = parcel.readInt()
                val isDownloaded = parcel.readInt() != 0
                val isFavorite = parcel.readInt() != 0
                val isBlacklisted = parcel.readInt() != 0
                return Genre(
                    id,
                    name,
                    numSongs,
                    isDownloaded,
                    isFavorite,
                    isBlacklisted,
                )
            }

            override fun newArray(size: Int): Array<Genre?> {
                return arrayOfNulls(size)
            }
        }
    }
}
