/*
 * Forwards each purchases-updated callback, with its result and list unchanged, to the static ub.b
 * and keeps no state of its own.
 */
package app.callbacks;

import com.android.billingclient.api.a_2;
import com.inmobi.media.ub;

import java.util.List;

import billing.SharedPreferencesListener;

public final class BillingResultListener implements SharedPreferencesListener {

    @Override
    public final void onPurchasesUpdated(a_2 result, List list) {
        ub.b(result, list);
    }
}
