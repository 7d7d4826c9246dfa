/*
 * Ignores its argument. Every invoke calls the fragment's reload and returns UnitValue.INSTANCE,
 * which fits wherever a one-argument callback is expected.
 */
package app.ui.songs;

import app.functions.Function1;

import app.lang.UnitValue;

// Reloads the fragment whenever it is invoked.
public final class ReloadOnInvokeFunction implements Function1 {

    public final BaseSongsFragment owner;

    public ReloadOnInvokeFunction(BaseSongsFragment owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object param) {
        owner.reload();
        return UnitValue.INSTANCE;
    }
}
