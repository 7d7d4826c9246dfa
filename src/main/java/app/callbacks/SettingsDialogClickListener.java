/*
 * Dialog button handler shared by two dialogs, picked by kind. Kind 0 treats the target as a
 * geolocation callback and the item as an origin string, then calls Xb.b. Any other kind passes a
 * PlaybackSettingsFragment and a Preference to onClearCacheConfirmed. Both paths receive the
 * dialog and the button index unchanged.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import androidx.preference.Preference;

import com.inmobi.media.Xb;
import com.garrilin.ui.screens.settings.SettingsActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    /**
     * The item is typed as Comparable so it can hold either a String or a Preference, since both
     * implement it.
     */
    public final Comparable item;

    public SettingsDialogClickListener(Object obj, Comparable comparable, int i) {
        this.kind = i;
        this.target = obj;
        this.item = comparable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                Xb.b((GeolocationPermissions.Callback) this.target, (String) this.item, dialogInterface, i);
                return;
            default:
                SettingsActivity.PlaybackSettingsFragment.onClearCacheConfirmed((SettingsActivity.PlaybackSettingsFragment) this.target, (Preference) this.item, dialogInterface, i);
                return;
        }
    }
}
