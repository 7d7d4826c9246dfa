/*
 * On click, moves the shared MusicPlayer queue to the window index given at construction.
 */
package app.adapter;

import android.view.View;

import player.MusicPlayer;

// Playback click listener — sets the queue's current index
public final class PlaybackClickListener implements View.OnClickListener {
    /**
     * This index is captured when the listener is built, so it must still match the intended queue
     * entry when the click arrives.
     */
    public final int position;

    public PlaybackClickListener(int position) {
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        MusicPlayer.INSTANCE.getQueue().seekToWindowIndex(position);
    }
}
