/*
 * Adapts a billing response callback. It binds a ub host and a pb listener, then forwards every
 * response and list, together with both, to the static ub.a.
 */
package app.callbacks;

import com.android.billingclient.api.a_2;
import com.inmobi.media.pb;
import com.inmobi.media.ub;

import java.util.List;

import functions.UnaryCallback;

public final class PurchaseListener implements billing.BillingResponseListener {

    /**
     * The field is typed as UnaryCallback, although the constructor only accepts a pb.
     */
    public final ub host;
    public final UnaryCallback listener;

    public PurchaseListener(ub host, pb listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public final void onResponse(a_2 result, List list) {
        ub.a(this.host, this.listener, result, list);
    }
}
