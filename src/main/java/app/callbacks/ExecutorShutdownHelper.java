/*
 * Shuts down a Ua executor and blocks the calling thread until it reports termination, returning
 * at once if it has already terminated.
 */
package app.callbacks;

import android.os.Build;

import com.inmobi.media.Ua;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ExecutorShutdownHelper {
    public static void shutdownExecutor(Ua executor) {
        // On newer API levels the common pool is never shut down.
        if (Build.VERSION.SDK_INT <= 23 || executor != ForkJoinPool.commonPool()) {
        boolean terminated = executor.isTerminated();
        if (terminated) {
            return;
        } else {
            executor.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    // Each wait lasts up to one day, and the loop repeats until termination is
                    // confirmed, so the call can block for a long time.
                    terminated = executor.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    // Only the first interrupt calls shutdownNow; later ones are absorbed, and the
                    // interrupt status is restored once the loop ends.
                    if (!interrupted) {
                        executor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }}
    }
}
