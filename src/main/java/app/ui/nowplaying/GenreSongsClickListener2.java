/*
 * Shares one click handler between two host types, chosen by the kind fixed at construction; a
 * target that does not match throws ClassCastException. Kind 0 posts a ReloadTrackRunnable, which
 * skips to the next track, through a BaseNowPlayingFragment's postDelayedOnHandler. Any other kind
 * treats target as a GenreSongsActivity and shuffles all songs in its BaseSongsFragment.
 */
package app.ui.nowplaying;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.songs.BaseSongsFragment;

import com.garrilin.ui.screens.genre.GenreSongsActivity;

public final class GenreSongsClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public GenreSongsClickListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((BaseNowPlayingFragment) target).postDelayedOnHandler(new ReloadTrackRunnable());
                return;
            default:
                FragmentActivity genreSongsActivity = (GenreSongsActivity) target;
                // A missing fragment, or one that is not a BaseSongsFragment, makes the click do
                // nothing.
                Fragment fragment = genreSongsActivity.getSupportFragmentManager().findFragmentById(2131362700);
                BaseSongsFragment baseSongsFragment = fragment instanceof BaseSongsFragment ? (BaseSongsFragment) fragment : null;
                if (baseSongsFragment != null) {
                    baseSongsFragment.shuffleAll();
                    return;
                }
                return;
        }
    }
}
