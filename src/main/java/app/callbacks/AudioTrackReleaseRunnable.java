/*
 * Runnable with two jobs chosen by kind. Kind 0 hands a we and a Map to we.b. Any other kind
 * flushes and releases an AudioTrack, then opens a ReleaseGate and decrements the pending-release
 * count that AudioTrackOutput shares under releaseLock.
 */
package app.callbacks;

import android.media.AudioTrack;

import audio.AudioTrackOutput;

import com.inmobi.media.we;

import java.util.Map;

import sync.ReleaseGate;

public final class AudioTrackReleaseRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public AudioTrackReleaseRunnable(int kind, Object target, Object extra) {
        this.kind = kind; this.target = target; this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                we.b((we) target, (Map) extra);
                break;
            default:
                AudioTrack track = (AudioTrack) target;
                ReleaseGate gate = (ReleaseGate) extra;
                // The finally block runs even if flush or release throws, so the gate is opened
                // and the count drops in every case.
                try {
                    track.flush();
                    track.release();
                } finally {
                    gate.open();
                    // The shared release executor goes away once the last pending release is done.
                    synchronized (AudioTrackOutput.releaseLock) {
                        if (--AudioTrackOutput.pendingReleaseCount == 0) {
                            AudioTrackOutput.releaseExecutor.shutdown();
                            AudioTrackOutput.releaseExecutor = null;
                        }
                    }
                }
                break;
        }
    }
}
