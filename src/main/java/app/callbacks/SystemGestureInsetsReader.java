/*
 * Returns the system-gesture insets, type mask 16 in WindowInsets.Type; requires API 30.
 */
package app.callbacks;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class SystemGestureInsetsReader {
  public static Insets systemGestureInsets(WindowInsets windowInsets) {
    return windowInsets.getInsets(16);
  }
}
