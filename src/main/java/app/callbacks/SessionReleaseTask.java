/*
 * Defers a single static call: kind 0 sends the target to m6_2.b and every other kind sends it to
 * y3_2.r.
 */
package app.callbacks;

import com.applovin.impl.y3_2;
import com.inmobi.media.m6_2;

public final class SessionReleaseTask implements Runnable {
  public final Object target;

  public final int kind;

  public SessionReleaseTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        m6_2.b((m6_2) target);
        break;
      default:
        y3_2.r((y3_2) target);
        break;
    }
  }
}
