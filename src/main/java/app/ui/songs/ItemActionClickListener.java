/*
 * Dialog click handler that starts SongsRemoveFromListing for one song in the view model's scope.
 * The view model is fetched at click time. A fresh MutableLiveData is made on each click and given
 * only to the task.
 */
package app.ui.songs;

import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import app.model.Song;
import app.viewmodels.SongsRemoveFromListing;
import app.viewmodels.SongsViewModel;

import app.coroutines.BuildersKt;

// Launches the view model's task for a single song in its scope.
public final class ItemActionClickListener implements DialogInterface.OnClickListener {

    public final BaseSongsFragment owner;
    public final Song item;

    public ItemActionClickListener(BaseSongsFragment owner, Song item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SongsViewModel viewModel = owner.getViewModel();
        MutableLiveData<Object> liveData = new MutableLiveData<>();
        BuildersKt.launch(
                ViewModelKt.getViewModelScope(viewModel),
                null,
                new SongsRemoveFromListing(null, viewModel, liveData, item),
                3);
    }
}
