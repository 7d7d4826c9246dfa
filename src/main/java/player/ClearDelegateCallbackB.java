/*
 * Completion handler that resets MusicPlayer.queueSaveJob to null, ignoring whether a throwable
 * was passed.
 */
package player;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClearDelegateCallbackB implements Function1<Throwable, Unit> {

    @Override
    public final Unit invoke(Throwable obj) {
        MusicPlayer.queueSaveJob = null;
        return Unit.INSTANCE;
    }
}
