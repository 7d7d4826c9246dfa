package app.ui.activity;

import com.inmobi.ads.rendering.InMobiAdActivity;

// Lets the ad activity be shown over the lock screen.
public final class LockScreenHelper {

    public static void showOverLockScreen(InMobiAdActivity activity) {
        // Activity.setShowWhenLocked needs API 27 or higher.
        activity.setShowWhenLocked(true);
    }
}
