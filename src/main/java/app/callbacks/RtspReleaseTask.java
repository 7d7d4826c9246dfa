/*
 * Kind 0 hands the target to E6_2.a, and any other kind hands it to the static a of the rtsp
 * package's f_2, casting first.
 */
package app.callbacks;

import com.inmobi.media.E6_2;

public final class RtspReleaseTask implements Runnable {
  public final Object target;

  public final int kind;

  public RtspReleaseTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        E6_2.a((E6_2) target);
        break;
      default:
        com.google.android.exoplayer2.source.rtsp.f_2.a((com.google.android.exoplayer2.source.rtsp.f_2) target);
        break;
    }
  }
}
