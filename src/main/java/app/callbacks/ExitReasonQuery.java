/*
 * Fetches at most 10 recent process exit reasons for the package; pid 0 matches every process.
 */
package app.callbacks;

import android.app.ActivityManager;

import java.util.List;

public final class ExitReasonQuery {
  public static List yield(ActivityManager manager, String packageName) {
    return manager.getHistoricalProcessExitReasons(packageName, 0, 10);
  }
}
