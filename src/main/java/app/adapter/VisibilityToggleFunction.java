/*
 * Kotlin callback that shows the holder's playIcon for true and hides it for false.
 */
package app.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Shows or hides the holder's play icon for a Boolean argument
public final class VisibilityToggleFunction implements Function1<Boolean, Unit> {
    public final TrackListAdapter.TrackViewHolder holder;

    public VisibilityToggleFunction(TrackListAdapter.TrackViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Unit invoke(Boolean value) {
        if (value.booleanValue()) {
            this.holder.playIcon.setVisibility(0);
        } else {
            this.holder.playIcon.setVisibility(8);
        }
        return Unit.INSTANCE;
    }
}
