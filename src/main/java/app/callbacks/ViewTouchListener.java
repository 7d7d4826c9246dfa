/*
 * Delegates every touch to Xb.a and returns that result as whether the event was consumed.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.Xb;

public final class ViewTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return Xb.a(view, motionEvent);
    }
}
