/*
 * Runnable that chooses its action from the int kind given at construction; kind 0 opens a new
 * QueueFragment in the activity's sheet.
 */
package app.ui.listeners;

import com.garrilin.ui.screens.main.MainActivity;

import app.ui.songs2.QueueFragment;

public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    /**
     * kind 0 needs a MainActivity target, or the cast in run throws; other kinds do nothing.
     */
    public DispatchRunnable(Object obj, int k) {
        this.kind = k;
        this.target = obj;
    }

    @Override
    public final void run() {
        int fragmentID = kind;
        Object obj = target;

        // Any kind other than 0 matches no case, so run returns without using target.
        switch (fragmentID) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj;
                int fragmentId = MainActivity.INITIAL_INDEX;
                mainActivity.showFragmentInSheet(new QueueFragment());
                break;
        }
    }
}
