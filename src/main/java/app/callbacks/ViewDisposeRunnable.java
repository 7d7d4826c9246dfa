/*
 * Runnable that passes target to V8_2.z when kind is 0, and to the AppLovin ad view a_2.n for any
 * other kind, casting it to the matching type.
 */
package app.callbacks;

import com.applovin.impl.adview.a_2;
import com.inmobi.media.V8_2;

public final class ViewDisposeRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ViewDisposeRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.inmobi.media.V8_2.z((V8_2) target);
                break;
            default:
                com.applovin.impl.adview.a_2.n((a_2) target);
                break;
        }
    }
}
