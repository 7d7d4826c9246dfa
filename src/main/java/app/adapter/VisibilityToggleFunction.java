package app.adapter;

import P6.q_2;
import app.functions.l_2;

// Shows or hides the holder's play icon for a Boolean argument
public final class VisibilityToggleFunction implements l_2 {
    public final TrackListAdapter.TrackViewHolder holder;

    public VisibilityToggleFunction(TrackListAdapter.TrackViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object value) {
        // The argument must be a non-null Boolean; null throws NullPointerException and other
        // types ClassCastException.
        if (((Boolean) value).booleanValue()) {
            // 0 is VISIBLE and 8 is GONE, so hiding also frees the icon's layout space.
            this.holder.playIcon.setVisibility(0);
        } else {
            this.holder.playIcon.setVisibility(8);
        }
        return q_2.a;
    }
}
