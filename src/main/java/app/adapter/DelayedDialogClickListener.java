/*
 * Defers a click on a genre row: 100 ms later, through the clicked view's postDelayed, it runs a
 * GenreMenuRunnable built from the view holder and the genre.
 */
package app.adapter;

import android.view.View;

import app.model.Genre;

// Runs GenreMenuRunnable 100 ms after a click
public final class DelayedDialogClickListener implements View.OnClickListener {
    public final Genre item;
    public final GenreListAdapter.GenreViewHolder owner;

    public DelayedDialogClickListener(GenreListAdapter.GenreViewHolder owner, Genre item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        v.postDelayed(new GenreMenuRunnable(owner, item), 100);
    }
}
