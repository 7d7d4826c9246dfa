/*
 * Returns the navigation-bar insets, type mask 2 in WindowInsets.Type; requires API 30.
 */
package app.callbacks;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class NavigationBarInsetsReader {
    public static Insets navigationBarInsets(WindowInsets windowInsets) {
        return windowInsets.getInsets(2);
    }
}
