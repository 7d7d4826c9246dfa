/*
 * Defers a click on a playlist row: 100 ms later, through the clicked view's postDelayed, it runs
 * a SongMenuRunnable with the adapter, the row position, the playlist and the clicked view.
 */
package app.adapter;

import android.view.View;

import app.model.Playlist;

// Runs SongMenuRunnable 100 ms after a click
public final class DelayedTrackClickListener implements View.OnClickListener {
    public final Playlist track;
    public final int position;
    public final PlaylistAdapter owner;

    public DelayedTrackClickListener(PlaylistAdapter owner, int position, Playlist track) {
        this.owner = owner;
        this.position = position;
        this.track = track;
    }

    @Override
    public final void onClick(View v) {
        v.postDelayed(new SongMenuRunnable(owner, position, track, v), 100);
    }
}
