/*
 * Touch listener that hands every event to F7_2.a, whose boolean tells the view whether the touch
 * was consumed.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.F7_2;

public final class TouchEventHandler implements View.OnTouchListener {
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    return F7_2.a(view, event);
  }
}
