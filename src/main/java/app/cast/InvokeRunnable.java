/*
 * Adapts a Function0 to a Runnable so it can be handed to Handler.post; a null action makes run do
 * nothing, and the invoke result is discarded.
 */
package app.cast;

import kotlin.jvm.functions.Function0;

public final class InvokeRunnable implements Runnable {

    public final Function0<?> action;

    public InvokeRunnable(Function0<?> function0) {
        this.action = function0;
    }

    @Override
    public void run() {
        Function0<?> action = this.action;
        if (action != null) {
            action.invoke();
        }
    }
}
