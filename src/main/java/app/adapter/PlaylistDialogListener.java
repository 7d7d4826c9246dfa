/*
 * Reacts to a confirm dialog button by passing the AlbumAdapter's AlbumListViewModel, the album
 * and a fresh MutableLiveData to OfflineRemoval.removeAlbum.
 */
package app.adapter;

import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import app.model.Album;
import app.viewmodels.AlbumListViewModel;

// Dialog confirm listener — launches AlbumRemoveOfflineCoroutine in the view model scope
public final class PlaylistDialogListener implements DialogInterface.OnClickListener {
    public final Album item;
    public final AlbumAdapter owner;

    public PlaylistDialogListener(AlbumAdapter owner, Album item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Both dialog and which are ignored, so every button wired to this listener starts the
     * removal. When the adapter's viewModel is null, the click does nothing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlbumListViewModel vm = owner.viewModel;
        if (vm != null) {
            MutableLiveData<Boolean> result = new MutableLiveData<>();
            OfflineRemoval.removeAlbum(vm, item, result);
        }
    }
}
