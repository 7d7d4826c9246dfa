/*
 * getCustomAction picks the label and icon from the current song's favourite flag. onCustomAction
 * flips that flag in the repository on MusicPlayer.scope, and it changes the in-memory song only
 * when the write reports success. With no current song, no action is shown and presses are
 * ignored.
 */
package player

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import com.garrilin.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import app.menu.dispatch.sendLocalAction
import app.repository.SongRepository
import kotlinx.coroutines.launch

/**
 * The media session's favourite toggle for the current song (shown by Android Auto and other
 * controllers).
 */
class MediaActionProvider(private val context: Context) : MediaSessionConnector.CustomActionProvider {

    /**
     * Returning null leaves the favourite action out when nothing is loaded.
     */
    override fun getCustomAction(player: Player): PlaybackStateCompat.CustomAction? {
        val song = MusicPlayer.currentSong ?: return null
        // The label names what a press will do, so a song already marked favourite offers removal.
        return if (song.isFavorite) {
            PlaybackStateCompat.CustomAction.Builder(
                ACTION_FAVORITE, context.getString(R.string.remove_from_favorites), R.drawable.ic_favorite
            ).build()
        } else {
            PlaybackStateCompat.CustomAction.Builder(
                ACTION_FAVORITE, context.getString(R.string.add_to_favorites), R.drawable.ic_favorite_border
            ).build()
        }
    }

    override fun onCustomAction(player: Player, action: String, extras: Bundle?) {
        // This provider offers only ACTION_FAVORITE, so the action string is not checked.
        val song = MusicPlayer.currentSong ?: return
        MusicPlayer.scope.launch {
            // The song is taken before the coroutine starts, so the toggle applies to the song
            // that was current when pressed, even if playback moves on.
            val favorite = !song.isFavorite
            if (SongRepository.setFavorite(song.fileId, song.sourceId, if (favorite) 1 else 0)) {
                song.isFavorite = favorite
            }
            // The refresh broadcast is sent whether or not the write succeeded.
            context.sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")
        }
    }

    private companion object {
        /**
         * Both builders use this id, so presses on either label come back to onCustomAction.
         */
        const val ACTION_FAVORITE = "com.garrilin.session.favorite"
    }
}
