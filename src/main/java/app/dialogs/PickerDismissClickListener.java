package app.dialogs;

import android.view.View;

/**
 * Closes the picker dialog on any click.
 */
public final class PickerDismissClickListener implements View.OnClickListener {

    public final PickerDialog dialog;

    public PickerDismissClickListener(PickerDialog pickerDialog) {
        this.dialog = pickerDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
