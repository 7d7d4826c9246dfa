package app.util

import android.os.Bundle
import player.MusicPlayer

/**
 * Builds the widget's extras from the player as it is now (the same keys MusicService sends).
 */
object BundleUtils {
    /**
     * is_playing always; title, sub_title and the artwork (thumbnail) Uri when a song is current
     * and withSong is true.
     */
    fun create(withSong: Boolean): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("is_playing", MusicPlayer.getPlayWhenReady())
        val song = if (withSong) MusicPlayer.currentSong else null
        if (song != null) {
            bundle.putString("title", song.title)
            bundle.putString("sub_title", song.artistName)
            bundle.putParcelable("artwork", song.getThumbnailUri())
        }
        return bundle
    }
}
