/*
 * Runs one of two deferred actions picked by kind. Kind 0 hands an ArrayList target to M2_2.a. Any
 * other kind takes a ChangeWatcher.Trigger and asks its enclosing watcher to dispatch.
 */
package app.callbacks;

import com.inmobi.media.M2_2;

import java.util.ArrayList;

public final class ListTaskRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ListTaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                M2_2.a((ArrayList) this.target);
                return;
            default:
                // The trigger is an inner class, and this$0 is the ChangeWatcher instance it
                // belongs to.
                watch.ChangeWatcher watcher = ((watch.ChangeWatcher.Trigger) this.target).this$0;
                // Only dispatch when a target is set and one of the two low flags is raised.
                if (watcher.target != null && (watcher.flags & 3) != 0) {
                    watcher.dispatch();
                    return;
                }
                return;
        }
    }
}
