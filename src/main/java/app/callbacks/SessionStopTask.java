/*
 * Kind 0 runs m6_2.d on the target and any other kind runs y3_2.s, each after casting the stored
 * Object to that type.
 */
package app.callbacks;

import com.applovin.impl.y3_2;
import com.inmobi.media.m6_2;

public final class SessionStopTask implements Runnable {
  public final Object target;

  public final int kind;

  public SessionStopTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        m6_2.d((m6_2) target);
        break;
      default:
        y3_2.s((y3_2) target);
        break;
    }
  }
}
