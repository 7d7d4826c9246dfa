/*
 * Picks the artist column name for song queries from the display_artist_type preference.
 */
package app.repository

import app.util.SettingsStore

class ArtistColumnHelper : DatabaseRepository() {
    companion object {
        @JvmStatic
        val artistColumn: String get() = when ((SettingsStore.preferences
            ?.getString(
                "display_artist_type",
                "0"
            )
            ?.toIntOrNull() ?: 0)) {
            // A missing preference store or non-numeric value becomes 0, so artist; every other
            // number gives album_artist.
            0 -> "artist"
            1 -> "album_artist"
            else -> "album_artist"
        }
    }
}
