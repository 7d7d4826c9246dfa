/*
 * Kotlin Function1 callback that casts its argument to Boolean, ignores the value, clears the
 * activity's authErrorDialog and returns Unit.
 */
package app.ui.listeners;

import kotlin.jvm.functions.Function1;

import com.garrilin.ui.screens.main.MainActivity;

import kotlin.Unit;

public final class ResetDialogCallback implements Function1 {

    public final MainActivity activity;

    public ResetDialogCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object o) {
        // A non-Boolean argument throws ClassCastException here, before the dialog reference is
        // cleared.
        Boolean result = (Boolean) o;
        activity.authErrorDialog = null;
        return Unit.INSTANCE;
    }
}
