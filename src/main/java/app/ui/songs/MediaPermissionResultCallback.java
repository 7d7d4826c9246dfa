/*
 * Handles the media permission result. A grant finishes with true and returns early.
 */
package app.ui.songs;

import android.os.Build;

import androidx.activity.result.ActivityResultCallback;

// Handles the media/storage permission result; when denied, shows the
// rationale dialog for the permission matching the API level.
public final class MediaPermissionResultCallback implements ActivityResultCallback<Boolean> {

    public final PermissionRequester host;

    public MediaPermissionResultCallback(PermissionRequester host) {
        this.host = host;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (granted) {
            host.finish(true);
            return;
        }
        // The permission depends on the API level. Level 33 and up uses READ_MEDIA_AUDIO, 29 to 32
        // uses READ_EXTERNAL_STORAGE, and anything lower uses WRITE_EXTERNAL_STORAGE. For example,
        // SDK 30 shows the rationale for READ_EXTERNAL_STORAGE, with RetryPermissionRunnable as
        // its action.
        int sdk = Build.VERSION.SDK_INT;
        host.showRationaleDialog(
                sdk >= 33
                        ? "android.permission.READ_MEDIA_AUDIO"
                        : sdk >= 29
                        ? "android.permission.READ_EXTERNAL_STORAGE"
                        : "android.permission.WRITE_EXTERNAL_STORAGE",
                new RetryPermissionRunnable(host),
                null);
    }
}
