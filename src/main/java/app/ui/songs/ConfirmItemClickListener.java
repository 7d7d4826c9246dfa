/*
 * Dialog click handler that passes the song captured at construction to the fragment's playSong.
 * It ignores the dialog and the button index, so any button wired to it plays the song.
 */
package app.ui.songs;

import android.content.DialogInterface;

import app.model.Song;

// Plays the given song when the dialog button is clicked.
public final class ConfirmItemClickListener implements DialogInterface.OnClickListener {

    public final BaseSongsFragment owner;
    public final Song item;

    public ConfirmItemClickListener(BaseSongsFragment owner, Song item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.playSong(item);
    }
}
