package app.ui.nowplaying;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import coroutines.BuildersKt;

/**
 * Starts SetUpViewsContinuation with the clicked view through BuildersKt.launch on the host's
 * LifecycleOwnerKt.a scope.
 */
public final class FavoriteClickListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public FavoriteClickListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        BuildersKt.launch(LifecycleOwnerKt.a(this.host), null, new SetUpViewsContinuation(this.host, view, null), 3);
    }
}
