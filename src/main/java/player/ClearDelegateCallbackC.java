package player;

import app.common.UnitValue;
import app.functions.Function1;

public final class ClearDelegateCallbackC implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        // Clears the cast queue save job reference whatever the completion result.
        MusicPlayer.castQueueSaveJob = null;
        return UnitValue.INSTANCE;
    }
}
