package app.deferred;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;
import com.garrilin.ui.screens.visualizer.VisualizerActivity;

import app.ui.nowplaying.NowPlayingFragment2;

// Runnable that performs one of several actions on its target, chosen by kind
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind 1 needs a NowPlayingFragment2 target, or the cast throws ClassCastException; other
        // kinds do nothing.
        switch (kind) {
            case 1:
                NowPlayingFragment2 fragment = (NowPlayingFragment2) target;
                // Opens the visualizer only while the fragment is attached
                if (fragment.isAdded()) {
                    Context ctx = fragment.requireContext();
                    if (ctx != null) {
                        startActivityLogged(ctx, new Intent(ctx, VisualizerActivity.class));
                    }
                }
                return;
        }
    }

    // Logs the call through SafeDK and starts the activity when an intent is given
    public static void startActivityLogged(Context context, Intent intent) {
        // The log line is written before the null check, so a null intent still logs but starts
        // nothing.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
