/*
 * Defers a click on an artist row: 100 ms later, through the clicked view's postDelayed, it runs
 * an ArtistActionRunnable built from the view holder and the artist.
 */
package app.adapter;

import android.view.View;

import app.model.Artist;

// Runs ArtistActionRunnable 100 ms after a click
public final class DelayedMenuClickListener implements View.OnClickListener {
    public final Artist item;
    public final ArtistAdapter.ArtistViewHolder owner;

    public DelayedMenuClickListener(ArtistAdapter.ArtistViewHolder owner, Artist item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        v.postDelayed(new ArtistActionRunnable(owner, item), 100);
    }
}
