/*
 * Scrolls the given RecyclerView so that the player's current song index sits at the top edge,
 * with offset 0. Only a LinearLayoutManager is handled, and any other layout manager, or none,
 * makes the run do nothing.
 */
package app.ui.nowplaying;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import player.MusicPlayer;

public final class ScrollToPositionRunnable implements Runnable {
    public final RecyclerView recyclerView;

    public ScrollToPositionRunnable(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            linearLayoutManager.scrollToPositionWithOffset(MusicPlayer.getCurrentSongIndex(), 0);
        }
    }
}
