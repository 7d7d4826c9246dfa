/*
 * Runnable whose only action is the static call L3_2.N().
 */
package app.callbacks;

import com.inmobi.media.L3_2;

public final class SdkResumeRunnable implements Runnable {
    @Override
    public final void run() {
        L3_2.N();
    }
}
