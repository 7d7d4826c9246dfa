/*
 * Returns the display-cutout insets, type mask 128 in WindowInsets.Type; requires API 30.
 */
package app.callbacks;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class DisplayCutoutInsetsReader {
  public static Insets displayCutoutInsets(WindowInsets windowInsets) {
    return windowInsets.getInsets(128);
  }
}
