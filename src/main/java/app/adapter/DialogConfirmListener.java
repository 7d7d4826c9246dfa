/*
 * Reacts to a confirm dialog button by passing the GenreListAdapter's GenreViewModel, the genre
 * and a fresh MutableLiveData to OfflineRemoval.removeGenre.
 */
package app.adapter;

import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import app.model.Genre;
import app.viewmodels.GenreViewModel;

// Dialog confirm listener — launches GenreRemoveOfflineCoroutine in the view model scope
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final Genre item;
    public final GenreListAdapter owner;

    public DialogConfirmListener(GenreListAdapter owner, Genre item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Both dialog and which are ignored, so every button wired to this listener starts the
     * removal. When the adapter's playlistViewModel is null, the click does nothing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GenreViewModel vm = owner.playlistViewModel;
        if (vm != null) {
            MutableLiveData<Boolean> result = new MutableLiveData<>();
            OfflineRemoval.removeGenre(vm, item, result);
        }
    }
}
