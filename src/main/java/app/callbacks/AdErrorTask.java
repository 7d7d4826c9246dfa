/*
 * Packages one deferred error callback as a Runnable. The kind picks both the receiver and the
 * casts, so target and extra must hold the matching types, or run throws ClassCastException.
 */
package app.callbacks;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxError;
import com.inmobi.media.v6_2;

public final class AdErrorTask implements Runnable {
  public final Object target;
  public final Object extra;
  public final String name;

  public final int kind;

  public AdErrorTask(final int kind, Object target, Object extra, String name) {
    this.kind = kind;
    this.target = target;
    this.name = name;
    this.extra = extra;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        v6_2 ad = (v6_2) target;
        String error = (String) extra;
        v6_2.d(ad, name, error);
        break;
      // Every kind other than 0 lands here, so target must be a MaxFullscreenAdImpl.b_2 and extra
      // a MaxError.
      default:
        MaxFullscreenAdImpl.b_2 listener = (MaxFullscreenAdImpl.b_2) target;
        MaxError adError = (MaxError) extra;
        MaxFullscreenAdImpl.b_2.a(listener, name, adError);
        break;
    }
  }
}
