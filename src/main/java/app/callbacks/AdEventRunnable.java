/*
 * Runnable that holds a Function0 callback, taken in as a d_2, and passes it to f0_2.b each time
 * it runs.
 */
package app.callbacks;

import app.functions.Function0;

public final class AdEventRunnable implements Runnable {
    public final Function0 callback;

    public AdEventRunnable(com.inmobi.media.d_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        com.inmobi.media.f0_2.b(callback);
    }
}
