/*
 * Defers a click on an album row: 100 ms later, on the clicked view's queue, it runs an
 * AlbumActionRunnable built from the view holder and the album.
 */
package app.adapter;

import android.view.View;

import app.model.Album;

// Runs AlbumActionRunnable 100 ms after a click
public final class DelayedAdapterClickListener implements View.OnClickListener {
    public final Album item;
    public final AlbumAdapter.AlbumViewHolder owner;

    public DelayedAdapterClickListener(AlbumAdapter.AlbumViewHolder owner, Album item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        v.postDelayed(new AlbumActionRunnable(owner, item), 100);
    }
}
