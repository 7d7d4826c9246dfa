/*
 * Runnable that marks the library navigation item as selected with the favorites label, then shows
 * a new FavoritesFragment in the activity's sheet.
 */
package app.ui.listeners;

import com.garrilin.R;
import com.garrilin.ui.screens.main.MainActivity;

import app.ui.songs2.FavoritesFragment;

public final class ShowDefaultFragmentRunnable implements Runnable {

    public final MainActivity activity;

    public ShowDefaultFragmentRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int fragmentID = MainActivity.INITIAL_INDEX;
        activity.selectNavigationItem(R.id.nav_library,
            activity.getString(R.string.label_favorites));
        // A new fragment instance is built on every run, so repeated runs never reuse an earlier
        // one.
        activity.showFragmentInSheet(new FavoritesFragment());
    }
}
