/*
 * Runnable that makes the static call s_2.d() when run.
 */
package app.callbacks;

public final class SdkStartRunnable implements Runnable {
    @Override
    public final void run() {
        com.inmobi.media.s_2.d();
    }
}
