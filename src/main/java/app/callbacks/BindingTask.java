/*
 * Replays one two-argument static call later. Kind 0 hands target and argument to H7_2.a, and any
 * other kind passes target and a String to r1_2.h.
 */
package app.callbacks;

import com.inmobi.media.H7_2;

public final class BindingTask implements Runnable {
  public final Object target;
  public final Object argument;

  public final int kind;

  public BindingTask(final int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        H7_2.a((com.inmobi.media.d2_2) target, (H7_2) argument);
        break;
      default:
        com.applovin.impl.r1_2.h((com.applovin.impl.r1_2) target, (String) argument);
        break;
    }
  }
}
