/*
 * Three-way deferred call on one target. Kind 0 runs m6_2.c and kind 1 runs y3_2.o. Any other kind
 * passes the target as a View to d_2.b in the material date-picker package.
 */
package app.callbacks;

import android.view.View;

import com.applovin.impl.y3_2;
import com.inmobi.media.m6_2;

public final class ViewDispatchTask implements Runnable {
  public final Object target;

  public final int kind;

  public ViewDispatchTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        m6_2.c((m6_2) target);
        break;
      case 1:
        y3_2.o((y3_2) target);
        break;
      default:
        com.google.android.material.datepicker.d_2.b((View) target);
        break;
    }
  }
}
