package app.dialogs;

import androidx.lifecycle.LifecycleOwnerKt;

import app.model.Playlist;
import coroutines.CoroutineLauncher;

/**
 * Starts a MusicQueue coroutine in the dialog's lifecycle scope, so the coroutine ends with that
 * lifecycle.
 */
public final class DelayedCoroutineRunnable implements Runnable {

    public final SelectPlaylistDialog fragment;
    public final Playlist item;

    public DelayedCoroutineRunnable(SelectPlaylistDialog selectPlaylistDialog, Playlist playlist) {
        this.fragment = selectPlaylistDialog;
        this.item = playlist;
    }

    @Override
    public final void run() {
        SelectPlaylistDialog selectPlaylistDialog = this.fragment;
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(selectPlaylistDialog), null, new MusicQueue(selectPlaylistDialog, this.item, null), 3);
    }
}
