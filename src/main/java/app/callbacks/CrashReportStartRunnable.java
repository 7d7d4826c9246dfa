/*
 * Runnable whose only action is the static call Cb.a().
 */
package app.callbacks;

public final class CrashReportStartRunnable implements Runnable {
    @Override
    public final void run() {
        com.inmobi.media.Cb.a();
    }
}
