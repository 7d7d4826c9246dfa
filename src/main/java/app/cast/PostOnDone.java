/*
 * Receives a Boolean completion flag and hands the stored callback, wrapped in InvokeRunnable, to
 * the owner's main handler, so the callback runs later on that handler's thread. The flag is
 * unboxed, so a null argument throws NullPointerException, but true and false are handled alike.
 */
package app.cast;

import android.os.Handler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class PostOnDone implements Function1<Boolean, Unit> {

    public final CastMediaPlayer owner;
    public final Function0<Unit> callback;

    public PostOnDone(CastMediaPlayer castMediaPlayer, Function0<Unit> function0) {
        this.owner = castMediaPlayer;
        this.callback = function0;
    }

    @Override
    public Unit invoke(Boolean object) {
        ((Boolean) object).booleanValue();
        Handler handler;
        handler = this.owner.mainHandler;
        handler.post(new InvokeRunnable(this.callback));
        return Unit.INSTANCE;
    }
}
