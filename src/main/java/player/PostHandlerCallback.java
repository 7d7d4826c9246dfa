package player;

import android.os.Handler;

import app.common.UnitValue;
import app.functions.Function1;

public final class PostHandlerCallback implements Function1 {

    public final ServiceStartTask runnable;

    public PostHandlerCallback(ServiceStartTask runnable) {
        this.runnable = runnable;
    }

    @Override
    public final Object invoke(Object obj) {
        Handler handler = MusicPlayer.handler;
        // With no handler the task is skipped, but isPrepared is still reset.
        if (handler != null) {
            handler.post(this.runnable);
        }
        MusicPlayer.isPrepared = false;
        return UnitValue.INSTANCE;
    }
}
