/*
 * Returns the window's rounded corner at position 3, the platform's bottom-left constant; requires
 * API 31.
 */
package app.callbacks;

import android.view.RoundedCorner;
import android.view.WindowInsets;

public final class BottomLeftCornerReader {
  public static RoundedCorner bottomLeftCorner(WindowInsets windowInsets) {
    return windowInsets.getRoundedCorner(3);
  }
}
