package app.cast;

import android.os.Handler;

import app.functions.Function0;
import app.functions.Function1;
import app.lang.UnitValue;

public final class PostOnDone implements Function1 {

    public final CastMediaPlayer owner;
    public final Function0 callback;

    public PostOnDone(CastMediaPlayer castMediaPlayer, Function0 function0) {
        this.owner = castMediaPlayer;
        this.callback = function0;
    }

    @Override
    public Object invoke(Object object) {
        ((Boolean) object).booleanValue();
        Handler handler;
        handler = this.owner.mainHandler;
        // The callback always runs later on the player's main handler, never on the calling
        // thread.
        handler.post(new InvokeRunnable(this.callback));
        return UnitValue.INSTANCE;
    }
}
