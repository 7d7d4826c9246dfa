package app.model

import android.content.Context

/**
 * Contract for loading the songs of one list (an album, artist, genre, folder, playlist...).
 */
interface ItemLoader {
    /**
     * Loads the songs of this list.
     *
     * @param context Context used for the lookup
     * @param limit SQL limit, "count" or "offset,count"; null loads every song
     * @param random Whether the songs come in random order instead of the stored sort
     */
    suspend fun create(context: Context, limit: String?, random: Boolean): ArrayList<Song>
}
