/*
 * Runnable that makes the static call D5_2.c() each time it runs.
 */
package app.callbacks;

import com.inmobi.media.D5_2;

public final class AdShutdownRunnable implements Runnable {
    @Override
    public final void run() {
        D5_2.c();
    }
}
