// Stands in for the app-protection library's integrity hook (u12b.ueduec.bi), which is not served.
// It checks nothing and grants nothing.
package u12b.ueduec;

import android.content.Context;

public final class bi {
    private bi() {
    }

    public static void b(Context context) {
    }
}
