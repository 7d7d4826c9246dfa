/*
 * Runnable that calls K0_2.a with an S0_2 for kind 0. For any other kind it tears down a
 * SurfaceHost: listeners are told first, then the texture and surface are released and both fields
 * are cleared.
 */
package app.callbacks;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.inmobi.media.S0_2;

import video.SurfaceHost;

public final class SurfaceReleaseRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SurfaceReleaseRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.inmobi.media.K0_2.a((S0_2) target);
                break;
            default:
                SurfaceHost host = (SurfaceHost) target;
                Surface surface;
                surface = host.surface;
                // Listeners are notified only when a surface exists, and before it is released, so
                // each callback still sees a valid surface.
                if (surface != null) {
                    for (SurfaceHost.Listener listener : host.listeners) {
                        listener.onSurfaceReleased();
                    }
                }
                SurfaceTexture texture;
                texture = host.surfaceTexture;
                if (texture != null) {
                    texture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // The fields are nulled after release, so a later run finds nothing and skips both
                // notifying and releasing.
                host.surfaceTexture = null;
                host.surface = null;
                break;
        }
    }
}
