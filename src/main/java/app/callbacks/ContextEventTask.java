/*
 * Defers a three-argument static call. Kind 0 passes target, argument and extra to m6_2.a as an
 * m6_2, an ec and a Context. Any other kind passes an ad view event listener, an ad and an ad view
 * to l2_2.x; kind is the last constructor parameter.
 */
package app.callbacks;

import android.content.Context;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.inmobi.media.ec;
import com.inmobi.media.m6_2;

public final class ContextEventTask implements Runnable {
  public final Object target;
  public final Object argument;
  public final Object extra;

  public final int kind;

  public ContextEventTask(Object target, Object argument, Object extra, final int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
    this.extra = extra;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        m6_2.a((m6_2) target, (ec) argument, (Context) extra);
        break;
      default:
        com.applovin.impl.l2_2.x((AppLovinAdViewEventListener) target, (AppLovinAd) argument, (AppLovinAdView) extra);
        break;
    }
  }
}
