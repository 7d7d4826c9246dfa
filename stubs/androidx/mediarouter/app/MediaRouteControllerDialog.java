// Stand-in for androidx.mediarouter's MediaRouteControllerDialog (not served here).
package androidx.mediarouter.app;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Empty dialog, without the library's playback controls.
 */
public class MediaRouteControllerDialog extends AppCompatDialog {
    public MediaRouteControllerDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }
}
