/*
 * Runnable that selects the home navigation item with the library title, then shows a new
 * LibraryFragment in the sheet and passes the tab position given at construction.
 */
package app.ui.listeners;

import android.os.Bundle;

import com.garrilin.R;
import com.garrilin.ui.screens.main.MainActivity;

public final class TabSelectRunnable implements Runnable {
    public final MainActivity activity;
    public final int tabPosition;

    public TabSelectRunnable(MainActivity mainActivity, int i) {
        this.activity = mainActivity;
        this.tabPosition = i;
    }

    @Override
    public final void run() {
        int fragmentID = MainActivity.INITIAL_INDEX;
        activity.selectNavigationItem(R.id.nav_home,
            activity.getString(R.string.title_library));
        LibraryFragment sheetContent = new LibraryFragment();
        Bundle arguments = new Bundle();
        // The tab index goes into a Bundle under the key "tab_position". The arguments are set
        // before the fragment is shown, so they are attached when the fragment is created.
        arguments.putInt("tab_position", tabPosition);
        sheetContent.setArguments(arguments);
        activity.showFragmentInSheet(sheetContent);
    }
}
