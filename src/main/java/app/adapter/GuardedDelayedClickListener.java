/*
 * Defers a click on a folder row by posting a TrackClickRunnable for the holder and folder, to run
 * 100 ms later.
 */
package app.adapter;

import android.view.View;

import app.model.Folder;

// Guarded delayed click listener — only starts track if highlight not enabled
public final class GuardedDelayedClickListener implements View.OnClickListener {
    public final TrackListAdapter.TrackViewHolder holder;
    public final Folder item;
    public final TrackListAdapter owner;

    public GuardedDelayedClickListener(TrackListAdapter owner, TrackListAdapter.TrackViewHolder holder, Folder item) {
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        if (!owner.highlightEnabled) {
            v.postDelayed(new TrackClickRunnable(holder, item), 100);
        }
    }
}
