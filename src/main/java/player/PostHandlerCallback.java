/*
 * Completion handler that posts its ServiceStartTask to MusicPlayer.handler when a handler exists,
 * then marks the player as not prepared.
 */
package player;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PostHandlerCallback implements Function1<Throwable, Unit> {

    public final ServiceStartTask runnable;

    public PostHandlerCallback(ServiceStartTask runnable) {
        this.runnable = runnable;
    }

    @Override
    public final Unit invoke(Throwable obj) {
        Handler handler = MusicPlayer.handler;
        if (handler != null) {
            handler.post(this.runnable);
        }
        // This reset happens even when no handler is set.
        MusicPlayer.isPrepared = false;
        return Unit.INSTANCE;
    }
}
