/*
 * Defers a click on an artist row: 100 ms later it runs an ArtistMenuRunnable with the adapter,
 * the row position and the clicked view.
 */
package app.adapter;

import android.view.View;

// Runs ArtistMenuRunnable 100 ms after a click
public final class DelayedRowClickListener implements View.OnClickListener {
    public final int position;
    public final ArtistAdapter owner;

    public DelayedRowClickListener(ArtistAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        v.postDelayed(new ArtistMenuRunnable(owner, position, v), 100);
    }
}
