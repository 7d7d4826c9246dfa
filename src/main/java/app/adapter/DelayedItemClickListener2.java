/*
 * Defers a click on an album row: 100 ms later it runs an AlbumMenuRunnable with the adapter, the
 * row position and the clicked view.
 */
package app.adapter;

import android.view.View;

// Runs AlbumMenuRunnable 100 ms after a click
public final class DelayedItemClickListener2 implements View.OnClickListener {
    public final int position;
    public final AlbumAdapter owner;

    public DelayedItemClickListener2(AlbumAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        v.postDelayed(new AlbumMenuRunnable(owner, position, v), 100);
    }
}
