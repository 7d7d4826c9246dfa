/*
 * Captures a cast player owner, a media item list, an int and a long, and replays them as one
 * setMediaItems call on the owner's player when invoked, so the call can be built now and run
 * later.
 */
package app.cast;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import com.google.android.exoplayer2.MediaItem;

import java.util.List;

/**
 * Holds the arguments for a later setMediaItems call on the cast player.
 */
public final class DeferredInvoke implements Function0<Unit> {

    public final CastMediaPlayer owner;
    public final List<MediaItem> list;
    public final int count;
    public final long timeout;

    public DeferredInvoke(CastMediaPlayer castMediaPlayer, List<MediaItem> list, int count, long timeout) {
        this.owner = castMediaPlayer;
        this.list = list;
        this.count = count;
        this.timeout = timeout;
    }

    @Override
    public Unit invoke() {
        long timeMillis;
        timeMillis = this.timeout;
        // The three captured values are passed through unchanged; nothing is checked here.
        this.owner.player.setMediaItems(this.list, this.count, timeMillis);
        return Unit.INSTANCE;
    }
}
