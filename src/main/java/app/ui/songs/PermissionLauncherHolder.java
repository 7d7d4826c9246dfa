package app.ui.songs;

import androidx.activity.result.ActivityResultCallback;

// Pairs an activity with a permission result callback.
public final class PermissionLauncherHolder {
    public final BaseActivity host;
    public final ActivityResultCallback callback;

    /**
     * This only stores the pair; nothing is registered or launched here.
     */
    public PermissionLauncherHolder(BaseActivity host, ActivityResultCallback callback) {
        this.host = host;
        this.callback = callback;
    }
}
