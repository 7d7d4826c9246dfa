/*
 * Kind 0 passes a v6_2 and a String to v6_2.c. Any other kind passes a MaxFullscreenAdImpl.b_2 and
 * a MaxAd to b_2.e, so the type of argument depends on kind.
 */
package app.callbacks;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAd;
import com.inmobi.media.v6_2;

public final class TypedDispatchTask implements Runnable {
  public final Object target;
  public final Object argument;

  public final int kind;

  public TypedDispatchTask(final int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        v6_2.c((v6_2) target, (String) argument);
        break;
      default:
        MaxFullscreenAdImpl.b_2.e((MaxFullscreenAdImpl.b_2) target, (MaxAd) argument);
        break;
    }
  }
}
