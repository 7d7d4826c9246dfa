package app.ui.songs;

import androidx.lifecycle.LifecycleOwnerKt;

import app.billing.ui.BillingManager;
import app.billing.ui.QueryPurchasesAsyncLambda;

import com.applovin.impl.w3_2;

import app.coroutines.BuildersKt;

// Runnable shared by two call sites, selected by kind.
public final class LifecycleLaunchRunnable implements Runnable {

    // 0 = launch the purchases query in the billing manager's lifecycle scope;
    // any other value forwards to w3_2.a
    public final int kind;
    public final Object target;

    public LifecycleLaunchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Kind 0 requires a BaseActivity target, and other kinds require a w3_2. A null
                // playbackManager skips the query without error.
                BillingManager billingManager = ((BaseActivity) target).playbackManager;
                if (billingManager != null) {
                    // The query runs in appContext's lifecycle scope, so it is cancelled when that
                    // owner is destroyed.
                    BuildersKt.launch(
                            LifecycleOwnerKt.getLifecycleScope(billingManager.appContext),
                            null,
                            new QueryPurchasesAsyncLambda(billingManager, null),
                            3);
                }
                break;
            }
            default:
                w3_2.a((w3_2) target);
                break;
        }
    }
}
