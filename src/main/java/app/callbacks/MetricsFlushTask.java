/*
 * Runnable whose only job is calling the static oe.b with no arguments.
 */
package app.callbacks;

import com.inmobi.media.oe;

public final class MetricsFlushTask implements Runnable {
  @Override
  public final void run() {
    oe.b();
  }
}
