/*
 * Closes the add-source dialog whenever the attached view is clicked; the clicked view itself is
 * not inspected.
 */
package app.dialogs;

import android.view.View;

public final class ConfirmDismissClickListener implements View.OnClickListener {

    public final AddSourceDialog dialog;

    public ConfirmDismissClickListener(AddSourceDialog addSourceDialog) {
        this.dialog = addSourceDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
