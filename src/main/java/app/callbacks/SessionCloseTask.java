/*
 * Defers one static call on the target: o6_2.A for kind 0 and y3_2.l for every other kind, after
 * casting to that type.
 */
package app.callbacks;

import com.applovin.impl.y3_2;
import com.inmobi.media.o6_2;

public final class SessionCloseTask implements Runnable {
  public final Object target;

  public final int kind;

  public SessionCloseTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        o6_2.A((o6_2) target);
        break;
      default:
        y3_2.l((y3_2) target);
        break;
    }
  }
}
