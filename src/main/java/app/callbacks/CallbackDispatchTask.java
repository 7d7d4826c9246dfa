/*
 * Deferred action keyed by kind. Kind 1 reads the player's current song and bookmarks it on the
 * target fragment, while kind 0 and every other kind do nothing.
 */
package app.callbacks;

import app.model.Song;
import app.ui.nowplaying.BaseNowPlayingFragment;
import app.ui.nowplaying.NowPlayingFragment2;


import player.MusicPlayer;

public final class CallbackDispatchTask implements Runnable {
    public final Object target;

    public final int kind;

    public CallbackDispatchTask(Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                break;
            case 1:
                BaseNowPlayingFragment fragment = (NowPlayingFragment2) target;

                Song song = MusicPlayer.getCurrentSong();

                // When getCurrentSong returns null, no bookmark is made and the task ends quietly,
                // so addBookmark never receives null.
                if (song != null) {
                    fragment.addBookmark(song);
                }
                break;
            default:
                break;
        }
    }
}
