/*
 * Models a playlist as a parcelable value and builds instances either from a database cursor or,
 * for the two built-in lists, from play-count jobs and artwork queries run on the IO dispatcher.
 * Cursor playlists use a custom art file on disk when one exists and query display artwork only
 * when it does not. Parceling writes the fields in a fixed order that createFromParcel reads back
 * in the same order, with the artwork count written before the artworks. Loading the songs is
 * handed to PlaylistSongsLoader through create.
 */
package app.model

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.R
import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getStringOrEmpty
import app.repository.DisplayArtworkLoader
import app.repository.LastPlayedCountJob
import app.repository.MostPlayedCountJob
import app.repository.PlaylistSongsLoader
import app.util.AppUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class Playlist(
    val id: Int,
    val name: String,
    val description: String,
    val songCount: Int,
    val artworks: List<Uri>,
    val hasCustomThumbnail: Boolean
) : Parcelable, ItemLoader {

    /**
     * Built-in lists are recognised by their reserved negative ids alone, not by name.
     */
    val isBuiltIn: Boolean get() = id == Playlist.BUILT_IN_TOP_SONGS || id == Playlist.BUILT_IN_RECENT_SONGS

    override suspend fun create(
        context: Context,
        mediaId: String?,
        sortSongsAscending: Boolean
    ): ArrayList<Song> {
        // The songs loader runs on the IO dispatcher, so the caller's thread is not blocked.
        return withContext(Dispatchers.IO) {
            PlaylistSongsLoader(id, context, mediaId, sortSongsAscending, true)
        }
    }

    companion object {
        // -1 is the last played list and -2 the most played one, as the song and artwork queries
        // read them.
        const val BUILT_IN_TOP_SONGS = -2
        const val BUILT_IN_RECENT_SONGS = -1

        @JvmField
        val CREATOR = object : Parcelable.Creator<Playlist> {
            // Artwork entries are taken as read, without a null check
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Playlist = with(parcel) {
                // Reads must follow the exact order of writeToParcel; swapping any two reads or
                // writes misaligns every later field.
                Playlist(
                    readInt() /*id*/,
                    readString()!! /*name*/,
                    readString()!! /*description*/,
                    readInt() /*songCount*/,
                    buildList<Uri?> {
                        // The leading count says how many artwork entries follow, so a list of two
                        // reads the int 2 and then two Uri parcelables.
                        repeat(readInt()) {
                            add(readParcelable<Uri>(Playlist::class.java.classLoader))
                        }
                    } as List<Uri> /*artworks*/,
                    readInt() != 0 /* hasCustomThumbnail */
                )
            }

            override fun newArray(size: Int): Array<Playlist?> = arrayOfNulls(size)
        }

        suspend fun fromCursor(cursor: Cursor, withArtworks: Boolean = true): Playlist {
            val dbId = cursor.getIntOrDefault("id")
            val name = cursor.getStringOrEmpty("name")
            val description = cursor.getStringOrEmpty("description")
            val songCount = cursor.getIntOrDefault("numsongs")
            // A missing art file becomes null, which both selects the artwork branch below and
            // sets hasCustomThumbnail.
            val file = AppUtil.getPlaylistArtFile(name).takeIf { it.exists() }
            // Branch order matters: with withArtworks false the list is empty even when a custom
            // file exists, yet hasCustomThumbnail stays true; otherwise an existing file yields a
            // single file Uri and no display artwork lookup is made.
            val artworks = when {
                withArtworks.not() -> emptyList()
                file == null -> withContext(Dispatchers.IO) { DisplayArtworkLoader(dbId) }
                else -> listOf(file.lastModified().let { Uri.fromFile(file) })
            }
            return Playlist(
                dbId,
                name,
                description,
                songCount,
                artworks,
                hasCustomThumbnail = file != null
            )
        }

        /**
         * Song count and artworks come from separate IO calls; the name comes from string
         * resources and the description is left empty.
         */
        suspend fun createTopSongs(context: Context): Playlist {
            val songCount = withContext(Dispatchers.IO) {
                MostPlayedCountJob().run()
            }
            return Playlist(
                BUILT_IN_TOP_SONGS,
                context.getString(R.string.action_top_songs),
                description = "",
                songCount.toInt(),
                artworks = withContext(Dispatchers.IO) { DisplayArtworkLoader(BUILT_IN_TOP_SONGS) },
                hasCustomThumbnail = false
            )
        }

        suspend fun createRecentSongs(context: Context): Playlist {
            val songCount = withContext(Dispatchers.IO) {
                LastPlayedCountJob().run()
            }
            return Playlist(
                BUILT_IN_RECENT_SONGS,
                context.getString(R.string.action_recent_songs),
                description = "",
                songCount.toInt(),
                artworks = withContext(Dispatchers.IO) { DisplayArtworkLoader(BUILT_IN_RECENT_SONGS) },
                hasCustomThumbnail = false
            )
        }
    }

    override fun describeContents(): Int = 0

    /**
     * This field order is the format createFromParcel depends on, so a new field must be added at
     * the same position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeString(description)
        writeInt(songCount)
        writeInt(artworks.size)
        artworks.forEach { writeParcelable(it, flags) }
        writeInt(if (hasCustomThumbnail) 1 else 0)
    }
}
