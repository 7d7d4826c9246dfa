package player;

import app.common.UnitValue;
import app.functions.Function1;

public final class ClearDelegateCallbackB implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        // Clears the queue save job reference whatever the completion result.
        MusicPlayer.queueSaveJob = null;
        return UnitValue.INSTANCE;
    }
}
