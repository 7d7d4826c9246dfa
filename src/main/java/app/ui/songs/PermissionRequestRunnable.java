package app.ui.songs;

import android.os.Build;

import com.applovin.impl.z0_2;

import app.collections.CollectionsKt;

// Runnable shared by two call sites, selected by kind.
public final class PermissionRequestRunnable implements Runnable {

    // 0 = request the audio/storage permission matching the API level;
    // any other value forwards to z0_2.i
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
                // This shadows the field. Kind 0 requires a PermissionRequester target, and any
                // other kind requires a z0_2.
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
                target.requestPermissions(CollectionsKt.listOf(audio), target.grantListener);
                break;
            }
            default:
                z0_2.i((z0_2) target);
                break;
        }
    }
}
