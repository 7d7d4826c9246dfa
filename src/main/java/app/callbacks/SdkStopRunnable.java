/*
 * Runnable whose only action is the static call s_2.e().
 */
package app.callbacks;

public final class SdkStopRunnable implements Runnable {
    @Override
    public final void run() {
        com.inmobi.media.s_2.e();
    }
}
