package app.callbacks;

import com.garrilin.ui.screens.visualizer.VisualizerActivity;

/**
 * kind 0 does nothing. Any other kind hides the system UI of target as a
 * VisualizerActivity.
 */
public final class VisualizerUpdateTask implements Runnable {
  public final Object target;

  public final int kind;

  public VisualizerUpdateTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        break;
      default:
        VisualizerActivity activity = (VisualizerActivity) target;
        // Static field read whose value is not used.
        int index = VisualizerActivity.DEFAULT_INDEX;
        activity.hideSystemUi();
        break;
    }
  }
}
