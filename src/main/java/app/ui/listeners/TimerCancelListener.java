/*
 * Dialog click handler that stops the player's shared static sleep timer, if one exists, and
 * clears the reference.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garrilin.ui.screens.main.MainActivity;

import java.util.Timer;

import player.MusicPlayer;

public final class TimerCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int fragmentID = MainActivity.INITIAL_INDEX;
        // Stop the running sleep timer and clear it.
        Timer timer = MusicPlayer.sleepTimer;
        if (timer != null) {
            timer.cancel();
        }
        // The field is set to null even when it was already null, so after any click no timer is
        // referenced.
        MusicPlayer.sleepTimer = null;
    }
}
