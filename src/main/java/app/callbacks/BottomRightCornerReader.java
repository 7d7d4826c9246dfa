/*
 * Returns the window's rounded corner at position 2, the platform's bottom-right constant;
 * requires API 31.
 */
package app.callbacks;

import android.view.RoundedCorner;
import android.view.WindowInsets;

public final class BottomRightCornerReader {
  public static RoundedCorner bottomRightCorner(WindowInsets windowInsets) {
    return windowInsets.getRoundedCorner(2);
  }
}
