/*
 * Calls dismiss on the fragment it holds. The clicked view is not checked, so any view sharing
 * this listener closes the dialog.
 */
package app.dialogs;

import android.view.View;

/**
 * Closes the rename dialog on any click.
 */
public final class PickerDismissClickListener implements View.OnClickListener {

    public final RenameDialogFragment dialog;

    public PickerDismissClickListener(RenameDialogFragment renameDialogFragment) {
        this.dialog = renameDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
