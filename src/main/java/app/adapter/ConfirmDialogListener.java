/*
 * Reacts to a confirm dialog button by passing the ArtistAdapter's ArtistViewModel, the artist and
 * a fresh MutableLiveData to OfflineRemoval.removeArtist.
 */
package app.adapter;

import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import app.model.Artist;
import app.viewmodels.ArtistViewModel;

// Confirm dialog listener — launches ArtistRemoveOffline in the view model scope
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final Artist item;
    public final ArtistAdapter owner;

    public ConfirmDialogListener(ArtistAdapter owner, Artist item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Both dialog and which are ignored, so every button wired to this listener starts the
     * removal. When the adapter's dataSource is null, the click does nothing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArtistViewModel dataSource = owner.dataSource;
        if (dataSource != null) {
            MutableLiveData<Boolean> result = new MutableLiveData<>();
            OfflineRemoval.removeArtist(dataSource, item, result);
        }
    }
}
