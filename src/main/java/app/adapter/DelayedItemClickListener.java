/*
 * Defers a click on a folder row: 100 ms later, through the clicked view's postDelayed, it runs an
 * ItemSelectRunnable built from the adapter, the folder and the row position.
 */
package app.adapter;

import android.view.View;

import app.model.Folder;

// Runs ItemSelectRunnable 100 ms after a click
public final class DelayedItemClickListener implements View.OnClickListener {
    public final Folder item;
    public final int position;
    public final TrackListAdapter owner;

    public DelayedItemClickListener(TrackListAdapter owner, Folder item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        v.postDelayed(new ItemSelectRunnable(owner, item, position), 100);
    }
}
