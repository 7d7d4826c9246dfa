/*
 * Runnable that switches a MainActivity to a fixed navigation item, titled by a string read with
 * getString, and then shows a new PlaylistFragment in its sheet.
 */
package app.callbacks;

import com.garrilin.ui.screens.main.MainActivity;

import app.playlist.ui.PlaylistFragment;

public final class ActivityFragmentRunnable implements Runnable {
    /**
     * Branch selector read by run; every value other than 0 takes the default path.
     */
    public final int kind;
    public final Object target;

    public ActivityFragmentRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 does nothing; any other kind expects a MainActivity.
        switch (kind) {
            case 0:
                break;
            default:
                MainActivity activity = (MainActivity) target;
                int initialIndex;
                initialIndex = MainActivity.INITIAL_INDEX;
                activity.selectNavigationItem(2131362576, activity.getString(2131952283));
                activity.showFragmentInSheet(new PlaylistFragment());
                break;
        }
    }
}
