/*
 * Handles the record-audio permission result. A grant finishes the host's request with true. A
 * denial asks the host to show its rationale dialog for RECORD_AUDIO, passing a SwitchRunnable
 * built with kind 0 and no second action.
 */
package app.ui.songs;

import androidx.activity.result.ActivityResultCallback;

// Handles the record-audio permission result; shows the rationale dialog when denied.
public final class AudioPermissionResultCallback implements ActivityResultCallback<Boolean> {

    public final PermissionRequester host;

    public AudioPermissionResultCallback(PermissionRequester host) {
        this.host = host;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (granted) {
            host.finish(true);
        } else {
            host.showRationaleDialog(
                    "android.permission.RECORD_AUDIO",
                    new SwitchRunnable(host, 0),
                    null);
        }
    }
}
