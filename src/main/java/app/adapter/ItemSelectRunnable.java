/*
 * When run, hands a folder to the adapter's downloadHelper as onTrackAction.
 */
package app.adapter;

import app.model.Folder;
import app.ui.songs.AdListFragment;

// Item select runnable — delegates to downloadHelper
public final class ItemSelectRunnable implements Runnable {
    public final Folder item;
    public final TrackListAdapter owner;

    public ItemSelectRunnable(TrackListAdapter owner, Folder item, int position) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        AdListFragment helper = owner.downloadHelper;
        if (helper != null) {
            ((TrackListAdapter.TrackClickListener) helper).onTrackAction(item);
        }
    }
}
