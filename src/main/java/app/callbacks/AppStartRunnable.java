/*
 * Runs one of two deferred actions on an untyped target, picked by kind. Kind 0 passes the target
 * to Y1_2.a. Any other kind treats it as an AppStartTrace and completes that trace's record
 * builder.
 */
package app.callbacks;

import com.google.firebase.perf.metrics.AppStartTrace;

public final class AppStartRunnable implements Runnable {

    /**
     * Picks the branch in run. 0 is the only special value; every other value takes the
     * AppStartTrace path.
     */
    public final int kind;
    public final Object target;

    public AppStartRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                com.inmobi.media.Y1_2.a((com.inmobi.media.Y1_2) this.target);
                return;
            default:
                AppStartTrace appStartTrace = (AppStartTrace) this.target;
                perfmetrics.TraceRecord.Builder builder = appStartTrace.d;
                // Record only once: the first run stamps the end time and logs the trace.
                if (appStartTrace.n == null) {
                    appStartTrace.n = new timing.Stopwatch();
                    // Start time and duration both come from the same g() result, and the
                    // stopwatch just created in n marks the end.
                    builder.setStartTimeMicros(appStartTrace.g().startMicros);
                    builder.setDurationMicros(appStartTrace.g().elapsedUntil(appStartTrace.n));
                    appStartTrace.i(builder);
                    return;
                }
                return;
        }
    }
}
