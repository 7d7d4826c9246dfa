/*
 * Launches a coroutine that queries pro product details for the billing activity. The coroutine
 * runs in that activity's lifecycle scope, so it is cancelled when the lifecycle is destroyed.
 */
package app.callbacks;

import androidx.lifecycle.LifecycleOwnerKt;

import com.garrilin.billing.InAppBillingActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.billing.ui.QueryProDetailsContinuationKt;

/**
 * Kinds 0, 1 and 2 do nothing; any other kind expects an InAppBillingActivity target.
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
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                InAppBillingActivity inAppBillingActivity = (InAppBillingActivity) this.target;
                int i = InAppBillingActivity.NONE;
                // EmptyCoroutineContext keeps the scope's own context, and CoroutineStart.DEFAULT
                // schedules the block right away. The lambda passes the coroutine's continuation
                // straight to queryProDetails along with the activity.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(inAppBillingActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> QueryProDetailsContinuationKt.queryProDetails(inAppBillingActivity, continuation));
                return;
        }
    }
}
