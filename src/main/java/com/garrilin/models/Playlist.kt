/*
 * Models a playlist as a parcelable song collection and builds instances either from a database
 * cursor row or, for the two special ids, from play-count queries and string resources. Every
 * lookup through playlistSongs, playlistArtworks and the count functions runs on the IO
 * dispatcher, so these suspend builders can be called from the main thread.
 */
package com.garrilin.models

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcelable
import com.garrilin.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import songs.SongCollection

@Parcelize
data class Playlist(
    val id: Int,
    val name: String,
    val description: String,
    val songCount: Int,
    val artworks: List<Uri>
) : Parcelable, SongCollection {
    override suspend fun getSongs(context: Context): ArrayList<Song> {
        return withContext(Dispatchers.IO) {
            // Looks up songs by numeric id only, so the special negative ids also go through
            // playlistSongs.
            playlistSongs(id, context, true)
        }
    }

    // -1 is the "last played" playlist, -2 the "most played" one
    val isSpecial: Boolean
        get() {
            return id == -1 || id == -2
        }

    companion object {
        /**
         * Reads the id, name, description and numsongs columns from the cursor's current row, so
         * the caller must position the cursor before calling. Artwork lookup is optional, which
         * lets callers that only need the text avoid an extra IO query.
         */
        suspend fun from(cursor: Cursor, loadArtworks: Boolean): Playlist {
            val id = cursor.getIntColumn("id")
            val name = cursor.getStringColumn("name")
            val desc = cursor.getStringColumn("description")
            val numberOfSongs = cursor.getIntColumn("numsongs")
            val artworks = if (loadArtworks) {
                withContext(Dispatchers.IO) {
                    playlistArtworks(id)
                }
            } else {
                emptyList()
            }

            return Playlist(id, name, desc, numberOfSongs, artworks)
        }

        suspend fun lastPlayed(context: Context): Playlist {
            val id = -1
            val numberOfSongs = withContext(Dispatchers.IO) {
                lastPlayedSongCount()
            }.toInt()
            val name = context.getString(R.string.last_played)
            val artworks = withContext(Dispatchers.IO) {
                playlistArtworks(id)
            }

            return Playlist(id, name, "", numberOfSongs, artworks)
        }

        suspend fun mostPlayed(context: Context): Playlist {
            val id = -2
            val numberOfSongs = withContext(Dispatchers.IO) {
                mostPlayedSongCount()
            }.toInt()
            val name = context.getString(R.string.most_played)
            val artworks = withContext(Dispatchers.IO) {
                playlistArtworks(id)
            }

            return Playlist(id, name, "", numberOfSongs, artworks)
        }
    }
}
