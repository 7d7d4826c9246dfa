/*
 * Runnable with no target: kind 0 calls L3_2.R(), and every other kind calls the static
 * InMobiUnifiedIdService.a().
 */
package app.callbacks;

import com.inmobi.media.L3_2;
import com.inmobi.unifiedId.InMobiUnifiedIdService;

public final class ServiceStartRunnable implements Runnable {
    /**
     * Only 0 is special; any other value takes the default branch.
     */
    public final int kind;

    public ServiceStartRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                L3_2.R();
                break;
            default:
                InMobiUnifiedIdService.a();
                break;
        }
    }
}
