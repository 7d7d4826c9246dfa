/*
 * Shares one click handler between two unrelated host types, selected by the kind fixed at
 * construction. The target's type must match the kind, or the cast throws ClassCastException. Any
 * kind other than 0 takes the activity branch.
 */
package app.ui.nowplaying;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.songs.BaseSongsFragment;

import com.garrilin.ui.screens.genre.GenreSongsActivity;

public final class GenreSongsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public GenreSongsClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        // kind 0 expects a BaseNowPlayingFragment and posts a pause. Any other kind expects a
        // GenreSongsActivity and plays all its songs.
        switch (kind) {
            case 0:
                ((BaseNowPlayingFragment) target).postDelayedOnHandler(new RefreshRunnable());
                return;
            default:
                FragmentActivity genreSongsActivity = (GenreSongsActivity) target;
                // Looks up the fragment in the activity's container by id. If it is missing or is
                // not a BaseSongsFragment, the click does nothing.
                Fragment fragment = genreSongsActivity.getSupportFragmentManager().findFragmentById(2131362700);
                BaseSongsFragment baseSongsFragment = fragment instanceof BaseSongsFragment ? (BaseSongsFragment) fragment : null;
                if (baseSongsFragment != null) {
                    baseSongsFragment.playAll();
                    return;
                }
                return;
        }
    }
}
