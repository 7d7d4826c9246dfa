/*
 * Positive button of the permission rationale dialog. When the activity still reports that a
 * rationale should be shown, the permission can be requested again, so rationaleAction runs and
 * the method returns.
 */
package app.ui.songs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.Logger2;

// Runs the rationale action if the system still allows asking again,
// otherwise opens the app's settings page so the user can grant the permission.
public final class OpenSettingsClickListener implements DialogInterface.OnClickListener {

    public final PermissionRequester host;
    public final String permission;
    public final Runnable rationaleAction;

    public OpenSettingsClickListener(PermissionRequester host, String permission, Runnable rationaleAction) {
        this.host = host;
        this.permission = permission;
        this.rationaleAction = rationaleAction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseActivity hostActivity = host.getActivity();
        if (hostActivity.shouldShowRequestPermissionRationale(permission)) {
            rationaleAction.run();
            return;
        }
        // The settings result later goes to a PermissionResultCallback for the same permission.
        // Starting the activity can throw, for example when nothing handles the intent. The error
        // is then logged and the request ends with false.
        try {
            hostActivity.launchActivityForResult(
                    new Intent(
                            "android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:" + hostActivity.getPackageName())),
                    new PermissionResultCallback(host, permission));
        } catch (Exception e) {
            Logger2.logError("EasyPermissions", e);
            host.finish(false);
        }
    }
}
