package app.callbacks;

import app.ui.nowplaying.NowPlayingFragment;

/**
 * kind 0 does nothing. Other kinds refresh ad visibility on a NowPlayingFragment.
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
        break;
      default:
        ((NowPlayingFragment) target).updateAdVisibility();
        break;
    }
  }
}
