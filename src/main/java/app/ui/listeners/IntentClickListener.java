/*
 * Dialog click handler that starts the cloud login in one of two ways. If an Intent was supplied,
 * the activity launches it for a result. Otherwise the handler observes the activity's cloud login
 * LiveData for the source's id.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import com.garrilin.ui.screens.main.MainActivity;
import app.folder.FunctionObserver;

import app.source.CloudSource;

public final class IntentClickListener implements DialogInterface.OnClickListener {
    public final Intent intent;
    public final MainActivity activity;
    public final CloudSource item;

    public IntentClickListener(Intent intent, MainActivity mainActivity, CloudSource cloudSource) {
        this.intent = intent;
        this.activity = mainActivity;
        this.item = cloudSource;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int fragmentID = MainActivity.INITIAL_INDEX;

        if (intent != null) {
            activity.launchActivityForResult(intent, new ClearPendingResultCallback(activity));
        } else {
            LiveData data = activity.observeCloudLogin(item.getId());
            data.observe(activity,
                new FunctionObserver(new ResetDialogCallback(activity)));
        }
    }
}
