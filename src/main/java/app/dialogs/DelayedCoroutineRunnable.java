package app.dialogs;


import app.model.Playlist;

/**
 * Starts an AddToPlaylistCoroutine in the dialog's lifecycle scope, so the coroutine ends with that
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
        AddToPlaylistCoroutine.launch(selectPlaylistDialog, this.item);
    }
}
