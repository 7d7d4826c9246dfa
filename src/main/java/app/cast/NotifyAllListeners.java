package app.cast;

import android.os.Handler;

import app.functions.Function0;
import app.lang.UnitValue;
import app.player.PlayerEventListener;
import app.tasks.ListenerTask;

import java.util.ArrayList;

public final class NotifyAllListeners implements Function0 {

    public final CastSessionListener state;

    public NotifyAllListeners(CastSessionListener sessionListener) {
        this.state = sessionListener;
    }

    @Override
    public Object invoke() {
        ArrayList<PlayerEventListener> listeners;
        ListenerTask task;
        Handler handler;
        CastMediaPlayer player = this.state.player;
        listeners = player.listeners;
        // The size is read once before the loop. Each listener gets its own ListenerTask posted to
        // the main handler, so listeners run later and in list order.
        int size = listeners.size();
        int i = 0;
        while (i < size) {
            Object next = listeners.get(i);
            i++;
            PlayerEventListener playerEventListener = (PlayerEventListener) next;
            handler = player.mainHandler;
            task = new ListenerTask(playerEventListener, 1);
            handler.post(task);
        }
        return UnitValue.INSTANCE;
    }
}
