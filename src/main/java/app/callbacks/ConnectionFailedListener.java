/*
 * Google Play services connection-failure listener that passes each ConnectionResult it receives
 * straight to the static X6_2.a.
 */
package app.callbacks;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.inmobi.media.X6_2;

public final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    @Override
    public final void onConnectionFailed(ConnectionResult r) {
        X6_2.a(r);
    }
}
