package app.cast;

import android.os.Handler;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;

import java.util.ArrayList;

public final class NotifyAllListeners implements Function0<Unit> {

    public final CastSessionListener state;

    public NotifyAllListeners(CastSessionListener sessionListener) {
        this.state = sessionListener;
    }

    @Override
    public Unit invoke() {
        ArrayList<SessionAvailabilityListener> listeners;
        Handler handler;
        CastMediaPlayer player = this.state.player;
        listeners = player.listeners;
        // The size is read once before the loop. Each listener's onCastSessionAvailable is posted to
        // the main handler, so listeners run later and in list order.
        int size = listeners.size();
        int i = 0;
        while (i < size) {
            Object next = listeners.get(i);
            i++;
            SessionAvailabilityListener listener = (SessionAvailabilityListener) next;
            handler = player.mainHandler;
            handler.post(listener::onCastSessionAvailable);
        }
        return Unit.INSTANCE;
    }
}
