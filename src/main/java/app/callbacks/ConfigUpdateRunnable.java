/*
 * Toggles playback for the now-playing screen and may then ask the hosting activity's interstitial
 * ad manager to show an ad. For any nonzero kind the target must be a BaseNowPlayingFragment. The
 * toggle happens first, so the ad check never delays the playback change.
 */
package app.callbacks;

import app.config.FragmentUtils;
import app.engagement.InterstitialAdManager;
import app.menu.dispatch.ContextUtilsKt;
import app.ui.nowplaying.BaseNowPlayingFragment;
import app.ui.songs.BaseActivity;
import player.MusicPlayer;


/**
 * Kind 0 does nothing. Every other kind handles the now-playing play/pause action.
 */
public final class ConfigUpdateRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ConfigUpdateRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                return;
            default:
                BaseNowPlayingFragment baseNowPlayingFragment = (BaseNowPlayingFragment) this.target;
                MusicPlayer.INSTANCE.getClass();
                MusicPlayer.togglePlayPause();
                BaseActivity baseActivity = FragmentUtils.getBaseActivity(baseNowPlayingFragment);
                // The ad path runs only when the fragment has a BaseActivity and
                // ContextUtilsKt.isUnsupported returns true for it. A null activity or a null
                // adManager ends the run silently.
                if (baseActivity != null && ContextUtilsKt.isUnsupported(baseActivity)) {
                    InterstitialAdManager interstitialAdManager = baseActivity.adManager;
                    if (interstitialAdManager != null) {
                        // The flag is set before tryShowAd is called, so that call already sees
                        // showWhenReady as true.
                        interstitialAdManager.showWhenReady = true;
                        interstitialAdManager.tryShowAd();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
