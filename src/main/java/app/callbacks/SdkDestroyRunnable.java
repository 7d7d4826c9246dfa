/*
 * Runnable whose only action is the static call L3_2.P().
 */
package app.callbacks;

import com.inmobi.media.L3_2;

public final class SdkDestroyRunnable implements Runnable {
    @Override
    public final void run() {
        L3_2.P();
    }
}
