/*
 * Handles one click in one of two ways chosen by kind. Kind 0 shuffles the songs of the fragment
 * held by a TrackListAdapter2 target. Any other kind plays all songs of the BaseSongsFragment
 * shown in an AlbumSongsActivity target's content frame.
 */
package app.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.songs.BaseSongsFragment;
import com.garrilin.R;
import com.garrilin.ui.screens.album.AlbumSongsActivity;

// Action click handler for album song action buttons
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch: 0 means shuffle and every other value means play all, which also decides
     * whether target must be a TrackListAdapter2 or an AlbumSongsActivity.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // Shuffle all - calls fragment.shuffleAll()
                BaseSongsFragment fragment = ((TrackListAdapter2)target).fragment;
                if (fragment != null) {
                    fragment.shuffleAll();
                }
                return;
            default:
                // Play all - finds fragment in container and calls playAll()
                AlbumSongsActivity activity = (AlbumSongsActivity)target;
                Fragment fragment2 = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // The instanceof test turns an empty frame (null) or a fragment of another type
                // into null, so playAll is skipped instead of the cast failing.
                BaseSongsFragment fragment3 = fragment2 instanceof BaseSongsFragment ? (BaseSongsFragment) fragment2 : null;
                if (fragment3 != null) {
                    fragment3.playAll();
                }
                return;
        }
    }
}
