/*
 * Holds one deferred call chosen by kind. Kind 0 hands an S0_2 and a Yd to S0_2.a, and kind 1
 * hands a fullscreen activity and a Long to AppLovinFullscreenActivity.c. Any other kind runs a
 * Runnable and reports to the future owned by a TaskFuture.Completer.
 */
package app.callbacks;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.inmobi.media.S0_2;
import com.inmobi.media.Yd;

import futures.TaskFuture;

public final class FutureRunTask implements Runnable {
  public final Object target;
  public final Object argument;

  public final int kind;

  public FutureRunTask(final int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        S0_2.a((S0_2) target, (Yd) argument);
        break;
      case 1:
        AppLovinFullscreenActivity.c((AppLovinFullscreenActivity) target, (Long) argument);
        break;
      default:
        Runnable task = (Runnable) target;
        AbstractResolvableFuture future = ((TaskFuture.Completer) argument).owner;
        try {
          task.run();
          // k(null) is reached only if task.run returns normally; an Exception goes to l(e)
          // instead, so exactly one of the two is called, while an Error escapes both.
          future.k(null);
        } catch (Exception e) {
          future.l(e);
        }
        break;
    }
  }
}
