/*
 * Has the same shape as PurchaseListener but forwards to ub.b. The host and listener are fixed at
 * construction and reused for every response.
 */
package app.callbacks;

import com.android.billingclient.api.a_2;
import com.inmobi.media.pb;
import com.inmobi.media.ub;

import java.util.List;

import functions.UnaryCallback;

public final class PurchaseUpdateListener implements billing.BillingResponseListener {

    public final ub host;
    public final UnaryCallback listener;

    public PurchaseUpdateListener(ub host, pb listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public final void onResponse(a_2 result, List list) {
        ub.b(this.host, this.listener, result, list);
    }
}
