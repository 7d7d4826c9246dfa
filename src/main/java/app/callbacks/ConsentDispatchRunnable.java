/*
 * Runnable that calls M1_2.f on target when kind is 0. For any other kind it hands a
 * BaseNowPlayingFragment the current MusicPlayer queue.
 */
package app.callbacks;

import com.inmobi.media.M1_2;

import java.util.ArrayList;

import app.model.Song;

import app.ui.nowplaying.BaseNowPlayingFragment;

import player.MusicPlayer;
import player.MusicQueue;

public final class ConsentDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ConsentDispatchRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                M1_2.f((M1_2) target);
                break;
            default:
                BaseNowPlayingFragment fragment = (BaseNowPlayingFragment) target;
                MusicQueue musicQueue = MusicPlayer.queue;
                ArrayList<Song> songs = musicQueue.queueLiveData.getValue();
                // Without a published queue the backing list is emptied and shown instead.
                if (songs == null) {
                    songs = musicQueue.queue;
                    // An empty backing list is passed on as is; a non-empty one is cleared first,
                    // so the fragment never shows stale songs from it.
                    if (!songs.isEmpty()) {
                        songs.clear();
                    }
                }
                // The fragment receives the list object itself, either the published one or the
                // queue's own backing list.
                fragment.setQueue(songs);
                break;
        }
    }
}
