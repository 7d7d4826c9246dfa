/*
 * Collapses the activity's bottom sheet on click, as BottomSheetCollapseListener does: state 4 is
 * BottomSheetBehavior.STATE_COLLAPSED. A missing BaseActivity or behavior makes the click a no-op.
 */
package app.ui.nowplaying;

import android.view.View;

import app.config.FragmentUtils;
import app.ui.songs.BaseActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetExpandListener implements View.OnClickListener {
    public final PlayerSheetFragment host;

    public BottomSheetExpandListener(PlayerSheetFragment playerSheetFragment) {
        this.host = playerSheetFragment;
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
