/*
 * Handles a click in one of two branches. When the queue is already visible, it only calls
 * resetHeader. Otherwise it shows the container and sets the status text's start and end
 * drawables. If the child fragment is a QueueFragment, it posts a scroll of the queue list, and it
 * finally calls onPlayerReset.
 */
package app.ui.nowplaying;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.songs.AdListFragment;
import app.ui.songs2.PlaylistScrollRunnable;
import app.ui.songs2.QueueFragment;

public final class ExpandPanelClickListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public ExpandPanelClickListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        BaseNowPlayingFragment baseNowPlayingFragment = this.host;
        if (baseNowPlayingFragment.isQueueVisible()) {
            baseNowPlayingFragment.resetHeader();
            return;
        }
        View view2 = baseNowPlayingFragment.requireViews().getContainer();
        if (view2 != null) {
            // 0 is View.VISIBLE.
            view2.setVisibility(0);
        }
        TextView textView = baseNowPlayingFragment.requireViews().getStatusText();
        if (textView != null) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(2131231388, 0, 2131231209, 0);
        }
        // Only a QueueFragment in this container is scrolled; any other fragment, or none, skips
        // that step.
        Fragment fragment = baseNowPlayingFragment.getChildFragmentManager().findFragmentById(2131362596);
        if (fragment instanceof QueueFragment) {
            AdListFragment queueFragment = (QueueFragment) fragment;
            View recyclerView = queueFragment.getRecyclerView();
            if (recyclerView != null) {
                // Posting runs the scroll on a later pass of the view's message queue instead of
                // inside this click.
                recyclerView.post(new PlaylistScrollRunnable(queueFragment, 0));
            }
        }
        baseNowPlayingFragment.onPlayerReset();
    }
}
