/*
 * Holds a genre's id, name and song count as a parcelable value, and fetches its songs by handing
 * itself to genreSongs on the IO dispatcher.
 */
package com.garrilin.models

import android.content.Context
import android.os.Parcelable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import songs.SongCollection

@Parcelize
data class Genre(val id: String, val name: String, val numSongs: Int) : Parcelable, SongCollection {
    override suspend fun getSongs(context: Context): ArrayList<Song> {
        return withContext(Dispatchers.IO) {
            genreSongs(this@Genre, context)
        }
    }
}
