/*
 * Kind 0 passes a JSONObject to Ya.b. Any other kind delivers a ListenerRegistry.Registration's
 * value once to its listener, then detaches it from its owner.
 */
package app.callbacks;

import listeners.ListenerRegistry;
import listeners.ResultListener;

import com.inmobi.media.Ya;

import org.json.JSONObject;

public final class JsonDispatchTask implements Runnable {
    public final Object target;
    public final int kind;

    public JsonDispatchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Ya.b((JSONObject) target);
                break;
            default:
                ListenerRegistry.Registration entry = (ListenerRegistry.Registration) target;
                // The removed flag makes delivery one-shot: running the same task twice, or
                // running it for an entry already taken out, does nothing.
                if (!entry.removed) {
                    ResultListener listener = entry.listener;
                    // With a null listener, the entry is still removed from its owner and marked.
                    if (listener != null) {
                        listener.onResult(entry.value);
                    }
                    entry.owner.registrations.remove(entry);
                    entry.removed = true;
                }
                break;
        }
    }
}
