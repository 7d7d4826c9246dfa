package app.ui.listeners;

import app.functions.Function1;

import com.garrilin.ui.screens.main.MainActivity;

import runtime.UnitValue;

public final class ResetDialogCallback implements Function1 {

    public final MainActivity activity;

    public ResetDialogCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Clears authErrorDialog whatever the result. o must be a Boolean or null, or the cast throws.
     */
    @Override
    public final Object invoke(Object o) {
        Boolean result = (Boolean) o;
        activity.authErrorDialog = null;
        return UnitValue.INSTANCE;
    }
}
