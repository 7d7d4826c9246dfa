/*
 * Runnable whose only action is the static call te.f().
 */
package app.callbacks;

import com.inmobi.media.te;

public final class AdStopRunnable implements Runnable {
    @Override
    public final void run() {
        te.f();
    }
}
