/*
 * The clicked view is ignored, and only the host reaches toggleFavoriteTask. launch returns at
 * once with default start, EmptyCoroutineContext adds nothing to the scope's context, and the
 * lifecycle scope cancels the work when the host is destroyed.
 */
package app.ui.nowplaying;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Starts ToggleFavoriteTask in the host's lifecycleScope.
 */
public final class NavigateClickListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public NavigateClickListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.host), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> ToggleFavoriteTaskKt.toggleFavoriteTask(this.host, continuation));
    }
}
