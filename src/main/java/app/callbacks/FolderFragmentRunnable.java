/*
 * Runnable that, for any nonzero kind, selects a fixed navigation item on a MainActivity, titled
 * by a string read with getString, and opens a new FolderViewFragment in the activity's sheet.
 */
package app.callbacks;

import android.os.Bundle;

import com.garrilin.ui.screens.main.MainActivity;

import app.folder.FolderViewFragment;

public final class FolderFragmentRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public FolderFragmentRunnable(Object target, int kind) {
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
                activity.selectNavigationItem(2131362252, activity.getString(2131952026));
                FolderViewFragment fragment = new FolderViewFragment();
                Bundle bundle = new Bundle();
                // The folder argument is put in as null, so the fragment receives a Bundle whose
                // folder key is present but holds no Parcelable.
                bundle.putParcelable("folder", null);
                // Arguments are attached before the fragment is handed to the activity.
                fragment.setArguments(bundle);
                activity.showFragmentInSheet(fragment);
                break;
        }
    }
}
