/*
 * Runnable with four branches keyed by kind, each casting target to what its call takes: a String,
 * a MaxAdPlacer, a SearchBar, or a Context passed to showToastRes.
 */
package app.callbacks;

import android.content.Context;

import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer;
import com.google.android.material.search.SearchBar;
import com.inmobi.media.t1_2;

import app.menu.dispatch.ContextUtilsKt;

public final class MultiDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MultiDispatchRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                t1_2.b((String) target);
                break;
            case 1:
                MaxAdPlacer.c((MaxAdPlacer) target);
                break;
            case 2:
                SearchBar.b((SearchBar) target);
                break;
            // Kinds 3 and up, and negative kinds, all land here and pass target with a fixed
            // number to showToastRes.
            default:
                ContextUtilsKt.showToastRes((Context) target, 2131952242);
                break;
        }
    }
}
