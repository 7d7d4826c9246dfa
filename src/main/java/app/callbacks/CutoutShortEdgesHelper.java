/*
 * Sets window layout params so content extends into display cutouts on the short edges only.
 */
package app.callbacks;

public final class CutoutShortEdgesHelper {
    public static void setCutoutShortEdges(android.view.WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
