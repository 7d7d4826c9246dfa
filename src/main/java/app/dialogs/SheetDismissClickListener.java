/*
 * Dismisses the create-playlist fragment on click without reading the clicked view or any other
 * state.
 */
package app.dialogs;

import android.view.View;

public final class SheetDismissClickListener implements View.OnClickListener {

    public final CreatePlaylistFragment dialog;

    public SheetDismissClickListener(CreatePlaylistFragment createPlaylistFragment) {
        this.dialog = createPlaylistFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
