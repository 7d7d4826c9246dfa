/*
 * On a long press, toggles the song's selection through the view holder, but only while the
 * adapter's selectionMode is on.
 */
package app.adapter;

import android.view.View;

import app.model.Song;

public final class SelectLongClickListener implements View.OnLongClickListener {
    public final TrackListAdapter2.TrackViewHolder holder;
    public final Song item;
    public final TrackListAdapter2 owner;

    public SelectLongClickListener(TrackListAdapter2 owner, TrackListAdapter2.TrackViewHolder holder, Song item) {
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }

    /**
     * Returning false outside selection mode reports the long press as unhandled, so other
     * long-press handling on the view can still run.
     */
    @Override
    public final boolean onLongClick(View view) {
        if (owner.selectionMode) {
            holder.toggleSelection(item);
            return true;
        }
        return false;
    }
}
