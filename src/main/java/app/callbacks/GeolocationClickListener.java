/*
 * Carries a WebView geolocation permission callback and its origin into a dialog button handler.
 * On click it passes both to Xb.a, together with the dialog and the pressed button index.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import com.inmobi.media.Xb;

public final class GeolocationClickListener implements DialogInterface.OnClickListener {

    public final GeolocationPermissions.Callback callback;
    public final String origin;

    /**
     * The origin comes first in the arguments, which is the reverse of the field order.
     */
    public GeolocationClickListener(String origin, GeolocationPermissions.Callback callback) {
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Xb.a(this.callback, this.origin, dialogInterface, i);
    }
}
