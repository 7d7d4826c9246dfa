/*
 * Starts a RecyclerView drag of the holder's row through the adapter's ItemTouchHelper as soon as
 * a finger presses down on the view this listener is attached to.
 */
package app.adapter;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class DragStartTouchListener implements View.OnTouchListener {
    public final TrackListAdapter2.TrackViewHolder holder;
    public final TrackListAdapter2 owner;

    public DragStartTouchListener(TrackListAdapter2 owner, TrackListAdapter2.TrackViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    /**
     * Always returns true, for null events, for down events and for all others, so the view
     * consumes the whole touch stream. With no touchHelper set, the press is consumed but no drag
     * starts. The value 0 is MotionEvent.ACTION_DOWN.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event != null && event.getActionMasked() == 0) {
            ItemTouchHelper touchHelper = owner.touchHelper;
            if (touchHelper == null) {
                return true;
            }

            // Only start a drag when the callback's movement flags allow dragging
            touchHelper.startDrag(holder);
        }
        return true;
    }
}
