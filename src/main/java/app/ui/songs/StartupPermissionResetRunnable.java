/*
 * Stores false under request_permission_on_startup_v1 in SettingsStore's shared preferences, then
 * ends the host's permission request with false.
 */
package app.ui.songs;

import android.content.SharedPreferences;

import app.util.SettingsStore;

// Turns off the startup permission request and finishes without the permission.
public final class StartupPermissionResetRunnable implements Runnable {

    public final PermissionRequester host;

    public StartupPermissionResetRunnable(PermissionRequester host) {
        this.host = host;
    }

    @Override
    public void run() {
        SharedPreferences preferences = SettingsStore.preferences;
        // When the preferences are not set yet, there is no editor and the flag write is skipped.
        // finish(false) still runs.
        SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
        if (editor != null) {
            editor.putBoolean("request_permission_on_startup_v1", false);
        }
        if (editor != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
        host.finish(false);
    }
}
