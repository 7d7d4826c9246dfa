/*
 * Runnable whose only action is the static call x2_2.a().
 */
package app.callbacks;

public final class UnifiedIdStopRunnable implements Runnable {
    @Override
    public final void run() {
        com.inmobi.media.x2_2.a();
    }
}
