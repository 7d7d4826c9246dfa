/*
 * Serves two unrelated interfaces with one object. Purchase updates go to the static ub.a, and as
 * an instance factory it builds its instance through TransportRegistrar.a from the given source.
 */
package app.callbacks;

import com.android.billingclient.api.a_2;
import com.google.firebase.datatransport.TransportRegistrar;
import com.inmobi.media.ub;

import java.util.List;

import billing.SharedPreferencesListener;

import registry.InstanceSource;

public final class TransportBillingListener implements SharedPreferencesListener, registry.InstanceFactory {

    @Override
    public void onPurchasesUpdated(a_2 result, List list) {
        ub.a(result, list);
    }

    @Override
    public Object create(InstanceSource source) {
        return TransportRegistrar.a(source);
    }
}
