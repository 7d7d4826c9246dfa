/*
 * When run, passes the player's current song to the host's showAddToPlaylist; with no current
 * song, nothing happens.
 */
package app.ui.nowplaying;

import app.model.Song;

import player.MusicPlayer;

public final class TrackUpdateRunnable implements Runnable {
    public final NowPlayingFragment2 host;

    public TrackUpdateRunnable(NowPlayingFragment2 nowPlayingFragment2) {
        this.host = nowPlayingFragment2;
    }

    @Override
    public final void run() {
        Song song = MusicPlayer.getCurrentSong();
        if (song != null) {
            this.host.showAddToPlaylist(song);
        }
    }
}
