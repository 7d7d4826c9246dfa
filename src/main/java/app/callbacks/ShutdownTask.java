package app.callbacks;

import app.ui.nowplaying.NowPlayingFragment;

import com.inmobi.media.S0_2;

/**
 * kind 0 passes target to S0_2.e. Other kinds refresh ad visibility on a NowPlayingFragment.
 */
public final class ShutdownTask implements Runnable {
  public final Object target;

  public final int kind;

  public ShutdownTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        S0_2.e((S0_2) target);
        break;
      default:
        ((NowPlayingFragment) target).updateAdVisibility();
        break;
    }
  }
}
