/*
 * Kind 0 passes the target to e3_2.a, and any other kind passes it as a k_2 to e2_2.c; kind
 * decides which type target must be.
 */
package app.callbacks;

import com.applovin.impl.e2_2;

public final class ReleaseTask implements Runnable {
  public final Object target;

  public final int kind;

  public ReleaseTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        com.inmobi.media.e3_2.a((com.inmobi.media.e3_2) target);
        break;
      default:
        e2_2.c((com.applovin.impl.sdk.k_2) target);
        break;
    }
  }
}
