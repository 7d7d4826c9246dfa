/*
 * Runnable that passes target to M1_2.e when kind is 0. For any other kind it treats target as a
 * DisplayMonitor.Callback and refreshes the enclosing DisplayMonitor.
 */
package app.callbacks;

import com.inmobi.media.M1_2;

import monitor.DisplayMonitor;

public final class CleanupRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public CleanupRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                M1_2.e((M1_2) target);
                break;
            default:
                DisplayMonitor.Callback callback = (DisplayMonitor.Callback) target;
                DisplayMonitor monitor = callback.outer;
                // The refresh is skipped while the monitor's displayManager is null, so refresh
                // only runs once one is set.
                if (monitor.displayManager != null) {
                    monitor.refresh();
                }
                break;
        }
    }
}
