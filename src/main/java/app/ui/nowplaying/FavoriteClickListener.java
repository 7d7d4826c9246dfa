/*
 * Handles the click asynchronously: BuildersKt.launch returns at once, and CoroutineStart.DEFAULT
 * schedules the body on the scope's dispatcher. EmptyCoroutineContext adds nothing to the scope's
 * context, and the lifecycle scope cancels the coroutine when the host is destroyed.
 */
package app.ui.nowplaying;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Starts SetUpViewsContinuation (the song menu) with the clicked view in the host's
 * lifecycleScope.
 */
public final class FavoriteClickListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public FavoriteClickListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.host), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> SetUpViewsContinuationKt.SetUpViewsContinuation(this.host, view, continuation));
    }
}
