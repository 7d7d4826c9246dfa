/*
 * Negative-path dialog handler that ends the permission request without the permission.
 */
package app.ui.songs;

import android.content.DialogInterface;

// Runs the optional action, then finishes without the permission.
public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final Runnable onConfirm;
    public final PermissionRequester host;

    public DismissClickListener(Runnable onConfirm, PermissionRequester host) {
        this.onConfirm = onConfirm;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The action is optional. A null action is skipped, and finish(false) still runs after it
        // in both cases.
        if (onConfirm != null) {
            onConfirm.run();
        }
        host.finish(false);
    }
}
