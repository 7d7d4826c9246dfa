package app.ui.nowplaying;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import coroutines.BuildersKt;

/**
 * Starts ToggleFavoriteTask through BuildersKt.launch on the scope LifecycleOwnerKt.a gives for
 * the host.
 */
public final class NavigateClickListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public NavigateClickListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        BuildersKt.launch(LifecycleOwnerKt.a(this.host), null, new ToggleFavoriteTask(this.host, null), 3);
    }
}
