/*
 * Runnable that holds a Function0 callback, taken in as a c_2, and passes it to f0_2.a each time
 * it runs.
 */
package app.callbacks;

import app.functions.Function0;

public final class AdCallbackRunnable implements Runnable {
    public final Function0 callback;

    public AdCallbackRunnable(com.inmobi.media.c_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        com.inmobi.media.f0_2.a(callback);
    }
}
