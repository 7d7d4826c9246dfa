package app.deferred;

import android.content.Context;
import android.content.Intent;

import com.applovin.impl.sdk.k_2;
import com.inmobi.ads.InMobiAudio;
import com.safedk.android.utils.Logger;
import com.garrilin.ui.screens.visualizer.VisualizerActivity;

import app.nowplaying.NowPlayingFragment;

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
        // kind picks the cast: 0 needs an InMobiAudio target, 1 a NowPlayingFragment, any other
        // value a k_2; a mismatched target throws ClassCastException when run.
        switch (kind) {
            case 0:
                InMobiAudio.a((InMobiAudio) target);
                return;
            case 1:
                NowPlayingFragment fragment = (NowPlayingFragment) target;
                // Opens the visualizer only while the fragment is attached
                if (fragment.isAdded()) {
                    Context ctx = fragment.requireContext();
                    if (ctx != null) {
                        startActivityLogged(ctx, new Intent(ctx, VisualizerActivity.class));
                    }
                }
                return;
            default:
                k_2.i((k_2) target);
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
