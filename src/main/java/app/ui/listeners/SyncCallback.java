/*
 * Permission result listener that enqueues a sync of the "local" source through FileSyncService,
 * passing true as the third argument, when audio permission is held.
 */
package app.ui.listeners;

import app.ui.songs.PermissionRequester;
import app.menu.dispatch.ContextUtilsKt;

import com.garrilin.source.sync.FileSyncService;
import com.garrilin.ui.screens.main.MainActivity;

public final class SyncCallback implements PermissionRequester.PermissionGrantListener {
    public final MainActivity activity;

    public SyncCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onResult(boolean granted) {
        int fragmentID = MainActivity.INITIAL_INDEX;
        // The granted flag is ignored and the permission is checked again on the activity, so a
        // sync is queued only if the permission is held when the callback runs.
        if (ContextUtilsKt.hasAudioPermission(this.activity)) {
            FileSyncService.Launcher.INSTANCE.enqueueById(activity, "local", true);
        }
    }
}
