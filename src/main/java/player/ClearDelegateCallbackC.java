/*
 * Completion handler that resets MusicPlayer.castQueueSaveJob to null, ignoring whether a
 * throwable was passed.
 */
package player;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClearDelegateCallbackC implements Function1<Throwable, Unit> {

    @Override
    public final Unit invoke(Throwable obj) {
        MusicPlayer.castQueueSaveJob = null;
        return Unit.INSTANCE;
    }
}
