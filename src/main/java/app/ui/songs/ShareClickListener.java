/*
 * Dialog click handler that starts SongsRemoveFromListingTask for the stored song list in the view
 * model's scope. The view model comes from the fragment at click time.
 */
package app.ui.songs;

import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import app.model.Song;
import app.viewmodels.SongsRemoveFromListingTask;
import app.viewmodels.SongsViewModel;

import java.util.ArrayList;

import app.coroutines.BuildersKt;

// Launches the view model's task for a list of songs in its scope.
public final class ShareClickListener implements DialogInterface.OnClickListener {

    public final BaseSongsFragment owner;
    public final ArrayList<Song> items;

    public ShareClickListener(BaseSongsFragment owner, ArrayList<Song> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SongsViewModel viewModel = owner.getViewModel();
        // Every click builds its own MutableLiveData and hands it only to the task; the listener
        // does not keep it.
        MutableLiveData<Object> liveData = new MutableLiveData<>();
        BuildersKt.launch(
                ViewModelKt.getViewModelScope(viewModel),
                null,
                new SongsRemoveFromListingTask(null, viewModel, liveData, items),
                3);
    }
}
