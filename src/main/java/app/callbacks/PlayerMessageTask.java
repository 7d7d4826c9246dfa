/*
 * Kind 0 passes the target to T7_2.b. Any other kind sends a release event through an
 * EventCollector and then releases its listeners.
 */
package app.callbacks;

import analytics.EventCollector;
import analytics.ReleaseEvent;

import com.inmobi.media.T7_2;

public final class PlayerMessageTask implements Runnable {
    public final Object target;

    public final int kind;

    public PlayerMessageTask(Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                T7_2.b((T7_2) target);
                break;
            default:
                EventCollector player = (EventCollector) target;
                // The release event goes out while the listeners are still registered, and
                // listeners.release() follows it.
                player.sendEvent(player.currentEventTime(), 1028, new ReleaseEvent());
                player.listeners.release();
                break;
        }
    }
}
