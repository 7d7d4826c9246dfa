/*
 * Calls stopForeground on a service with flag value 2, nothing else.
 */
package app.menu.dispatch;

import android.app.Service;

public final class ForegroundDetacher {

    public static void detachForeground(Service service) {
        service.stopForeground(2);
    }
}
