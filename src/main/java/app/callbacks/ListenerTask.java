package app.callbacks;

import app.model.Song;
import app.ui.nowplaying.BaseNowPlayingFragment;
import app.ui.nowplaying.NowPlayingFragment2;

import com.applovin.impl.a8_2;
import com.inmobi.media.T7_2;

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
                T7_2.d((T7_2) target);
                break;
            case 1:
                // target must be a NowPlayingFragment2. Other BaseNowPlayingFragment types fail
                // the cast.
                BaseNowPlayingFragment fragment = (NowPlayingFragment2) target;

                Song song = MusicPlayer.getCurrentSong();

                // Nothing opens when no song is current.
                if (song != null) {
                    fragment.openSongInfo(song);
                }
                break;
            default:
                // Any kind other than 0 or 1 passes target as a k_2.
                a8_2.e((com.applovin.impl.sdk.k_2) target);
                break;
        }
    }
}
