package app.cast;

import app.functions.Function0;
import app.lang.UnitValue;

import java.util.List;

/**
 * Holds the arguments for a later setItems call on the player's queue.
 */
public final class DeferredInvoke implements Function0 {

    public final CastMediaPlayer owner;
    public final List list;
    public final int count;
    public final long timeout;

    public DeferredInvoke(CastMediaPlayer castMediaPlayer, List list, int count, long timeout) {
        this.owner = castMediaPlayer;
        this.list = list;
        this.count = count;
        this.timeout = timeout;
    }

    @Override
    public Object invoke() {
        long timeMillis;
        timeMillis = this.timeout;
        // Items, count and timeout are passed through unchanged at the moment the function runs.
        this.owner.queue.setItems(this.list, this.count, timeMillis);
        return UnitValue.INSTANCE;
    }
}
