/*
 * Runnable that passes target as an S0_2 to K0_2.b when kind is 0, and as an s1_2 to the static
 * s1_2.E otherwise.
 */
package app.callbacks;

import com.inmobi.media.S0_2;

public final class SimpleDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SimpleDispatchRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.inmobi.media.K0_2.b((S0_2) target);
                break;
            default:
                com.applovin.impl.s1_2.E((com.applovin.impl.s1_2) target);
                break;
        }
    }
}
