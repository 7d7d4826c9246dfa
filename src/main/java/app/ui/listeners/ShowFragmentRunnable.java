/*
 * Runnable that selects the index navigation item with the drive title string, then shows a new
 * SourceFragment in the activity's sheet. Each run builds a new fragment.
 */
package app.ui.listeners;

import com.garrilin.R;
import com.garrilin.ui.screens.main.MainActivity;

import app.source.ui.SourceFragment;

public final class ShowFragmentRunnable implements Runnable {
    public final MainActivity activity;

    public ShowFragmentRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int fragmentID = MainActivity.INITIAL_INDEX;
        activity.selectNavigationItem(R.id.nav_index,
            activity.getString(R.string.title_drive));
        activity.showFragmentInSheet(new SourceFragment());
    }
}
