/*
 * Holds one deferred two-argument call. Kind 0 passes target and a JSONObject to S0_2.a, and any
 * other kind passes a fullscreen activity and an h2_2 to AppLovinFullscreenActivity.a.
 */
package app.callbacks;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.h2_2;
import com.inmobi.media.S0_2;

import org.json.JSONObject;

public final class FullscreenEventTask implements Runnable {
  public final Object target;
  public final Object argument;

  public final int kind;

  public FullscreenEventTask(final int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        S0_2.a((S0_2) target, (JSONObject) argument);
        break;
      default:
        AppLovinFullscreenActivity.a((AppLovinFullscreenActivity) target, (h2_2) argument);
        break;
    }
  }
}
