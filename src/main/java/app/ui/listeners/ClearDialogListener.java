/*
 * Dialog click handler that, whatever button or index is pressed, sets the activity's
 * authErrorDialog to null so the activity no longer keeps that dialog.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garrilin.ui.screens.main.MainActivity;

public final class ClearDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ClearDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.authErrorDialog = null;
    }
}
