package app.adapter;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a drag on the holder as soon as a finger goes down on the view, and always consumes the
 * touch.
 */
public final class DragStartTouchListener implements View.OnTouchListener {
    public final TrackListAdapter2.TrackViewHolder holder;
    public final TrackListAdapter2 owner;

    public DragStartTouchListener(TrackListAdapter2 owner, TrackListAdapter2.TrackViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // 0 is ACTION_DOWN; later events of the gesture are consumed without further work.
        if (event != null && event.getActionMasked() == 0) {
            ItemTouchHelper touchHelper = owner.touchHelper;
            if (touchHelper == null) {
                return true;
            }

            // Only start a drag when the callback's movement flags allow dragging
            ItemTouchHelper.SimpleCallback scb = touchHelper.m;
            RecyclerView recyclerView = touchHelper.r;
            // 16711680 is 0xFF0000; a zero result under that mask means no drag direction is set.
            if ((ItemTouchHelper.Callback.b(scb.j(recyclerView, holder), recyclerView.getLayoutDirection()) & 16711680) == 0) {
                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
                return true;
            }

            if (holder.itemView.getParent() != touchHelper.r) {
                Log.e("ItemTouchHelper", "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
                return true;
            }

            // The old tracker is recycled before a new one is obtained, so no tracker is left
            // behind between drags.
            VelocityTracker vt = touchHelper.t;
            if (vt != null) {
                vt.recycle();
            }
            touchHelper.t = VelocityTracker.obtain();
            touchHelper.i = 0.0F;
            touchHelper.h = 0.0F;
            // Select the holder for dragging
            touchHelper.o(holder, 2);
        }
        return true;
    }
}
