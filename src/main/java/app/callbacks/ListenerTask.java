/*
 * Kind 1 looks up the player's current song and opens its info on the target fragment; kind 0 and
 * every other kind do nothing.
 */
package app.callbacks;

import app.model.Song;
import app.ui.nowplaying.BaseNowPlayingFragment;
import app.ui.nowplaying.NowPlayingFragment2;


import player.MusicPlayer;

public final class ListenerTask implements Runnable {
    public final Object target;

    public final int kind;

    public ListenerTask(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                break;
            case 1:
                // target must be a NowPlayingFragment2, or the cast throws before the song is
                // read.
                BaseNowPlayingFragment fragment = (NowPlayingFragment2) target;

                Song song = MusicPlayer.getCurrentSong();

                // Skipped when getCurrentSong returns null, so openSongInfo only ever receives a
                // song.
                if (song != null) {
                    fragment.openSongInfo(song);
                }
                break;
            default:
                break;
        }
    }
}
