/*
 * Sets a window's layout params so its content always extends into the display cutout area.
 */
package app.callbacks;

public final class CutoutAlwaysHelper {
    public static void setCutoutAlways(android.view.WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
