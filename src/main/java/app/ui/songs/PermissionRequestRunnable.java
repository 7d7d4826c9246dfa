package app.ui.songs;

import android.os.Build;

import java.util.Collections;

// Requests the audio or storage permission of the API level (kind 0).
public final class PermissionRequestRunnable implements Runnable {

    // 0 = request the audio/storage permission matching the API level; other values do nothing
    public final int kind;
    public final Object target;

    public PermissionRequestRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // This shadows the field. Kind 0 requires a PermissionRequester target.
                PermissionRequester target = (PermissionRequester) this.target;
                int sdk = Build.VERSION.SDK_INT;
                // API 33+ asks for READ_MEDIA_AUDIO, 29 to 32 for READ_EXTERNAL_STORAGE, and 28 or
                // lower for WRITE_EXTERNAL_STORAGE. For example, API 30 asks for
                // READ_EXTERNAL_STORAGE. Keep in step with MediaPermissionResultCallback.
                String audio =
                        sdk >= 33
                                ? "android.permission.READ_MEDIA_AUDIO"
                                : sdk >= 29
                                ? "android.permission.READ_EXTERNAL_STORAGE"
                                : "android.permission.WRITE_EXTERNAL_STORAGE";
                // The outcome goes to the target's grantListener, not back to this runnable.
                target.requestPermissions(Collections.singletonList(audio), target.grantListener);
                break;
            }
        }
    }
}
