/*
 * Defers a single call to Hd.a with the stored intent and context, passing the intent first.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;

import com.inmobi.media.Hd;

public final class IntentHandleTask implements Runnable {
  public final Context context;
  public final Intent intent;

  public IntentHandleTask(Context context, Intent intent) {
    this.intent = intent;
    this.context = context;
  }

  @Override
  public final void run() {
    Hd.a(intent, context);
  }
}
