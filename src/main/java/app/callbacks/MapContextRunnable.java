/*
 * Runnable that, for kind 0, passes a Map target and a Context extra to U3_2.a; for any other kind
 * it passes an a_2 target and a MotionEvent extra to a_2.a.
 */
package app.callbacks;

import android.content.Context;
import android.view.MotionEvent;

import com.applovin.impl.adview.a_2;
import com.inmobi.media.U3_2;

import java.util.Map;

public final class MapContextRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public MapContextRunnable(int kind, Object target, Object extra) {
        this.kind = kind; this.target = target; this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                U3_2.a((Map) target, (Context) extra);
                break;
            default:
                a_2.a((a_2) target, (MotionEvent) extra);
                break;
        }
    }
}
