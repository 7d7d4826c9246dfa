/*
 * Calls stopForeground on a service with flag value 1, nothing else.
 */
package app.menu.dispatch;

import android.app.Service;

public final class ForegroundRemover {

    public static void removeForeground(Service service) {
        service.stopForeground(1);
    }
}
