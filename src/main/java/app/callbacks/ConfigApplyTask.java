/*
 * Defers one call on its target. Kind 0 passes it to ec.b, and any other kind calls h() on it as
 * an f3_2; the cast fails if kind and target disagree.
 */
package app.callbacks;

import com.applovin.impl.f3_2;
import com.inmobi.media.ec;

public final class ConfigApplyTask implements Runnable {
    public final Object target;

    public final int kind;

    public ConfigApplyTask(Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ec.b((ec) target);
                break;
            default:
                ((f3_2) target).h();
                break;
        }
    }
}
