// Stands in for the app-protection library's start-up hook (u12bi.uefi.pk), which is not served.
// It checks nothing and grants nothing.
package u12bi.uefi;

import android.content.Context;

public final class pk {
    private pk() {
    }

    public static void process(Context context) {
    }
}
