package app.callbacks;

import androidx.lifecycle.LifecycleOwnerKt;

import com.applovin.impl.v1_2;
import com.inmobi.media.l9;
import com.garrilin.billing.InAppBillingActivity;

import coroutines.CoroutineLauncher;
import app.billing.ui.QueryProDetailsContinuation;

/**
 * Four deferred actions chosen by kind. Each branch casts the target to a different type, so kind
 * and target must be paired correctly.
 */
public final class MultiActionRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public MultiActionRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                l9.c((l9) this.target);
                return;
            case 1:
                ((com.applovin.impl.k2_2) this.target).notifyDataSetChanged();
                return;
            case 2:
                v1_2.K((v1_2) this.target);
                return;
            default:
                InAppBillingActivity inAppBillingActivity = (InAppBillingActivity) this.target;
                int i = InAppBillingActivity.NONE;
                // Launched in the activity's lifecycle scope, so the query is cancelled when the
                // activity is destroyed.
                CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(inAppBillingActivity), null, new QueryProDetailsContinuation(inAppBillingActivity, null), 3);
                return;
        }
    }
}
