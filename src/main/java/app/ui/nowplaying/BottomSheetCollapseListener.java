/*
 * On click, looks up the host's BaseActivity and sets its bottom sheet to state 4, which is
 * BottomSheetBehavior.STATE_COLLAPSED. If the fragment has no BaseActivity, or the activity
 * returns no behavior, the click does nothing.
 */
package app.ui.nowplaying;

import android.view.View;

import app.config.FragmentUtils;
import app.ui.songs.BaseActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetCollapseListener implements View.OnClickListener {
    public final NowPlayingFragment2 host;

    public BottomSheetCollapseListener(NowPlayingFragment2 nowPlayingFragment2) {
        this.host = nowPlayingFragment2;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity baseActivity = FragmentUtils.getBaseActivity(this.host);
        BottomSheetBehavior<View> bottomSheetBehavior = baseActivity != null ? baseActivity.getBottomSheetBehavior() : null;
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(4);
        }
    }
}
