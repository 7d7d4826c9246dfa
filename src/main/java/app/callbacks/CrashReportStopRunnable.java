/*
 * Runnable that makes the static call Cb.c() each time it runs.
 */
package app.callbacks;

public final class CrashReportStopRunnable implements Runnable {
    @Override
    public final void run() {
        com.inmobi.media.Cb.c();
    }
}
