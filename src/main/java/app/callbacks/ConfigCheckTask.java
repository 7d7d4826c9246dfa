/*
 * Defers one static call on the stored Object. Kind 0 runs ec.c on it and any other kind runs
 * f3_2.d, each after casting to that type.
 */
package app.callbacks;

import com.applovin.impl.f3_2;
import com.inmobi.media.ec;

public final class ConfigCheckTask implements Runnable {
    public final Object target;

    public final int kind;

    public ConfigCheckTask(Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ec.c((ec) target);
                break;
            default:
                f3_2.d((f3_2) target);
                break;
        }
    }
}
