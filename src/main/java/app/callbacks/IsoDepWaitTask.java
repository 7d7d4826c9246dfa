/*
 * Defers one of two actions by kind. Kind 0 passes a Function1 and an nb to ob.a, and any other
 * kind waits on the NfcDevice's tag and then runs the given Runnable.
 */
package app.callbacks;

import android.nfc.tech.IsoDep;

import app.functions.Function1;

import com.inmobi.media.nb;
import com.inmobi.media.ob;

import java.io.IOException;

import nfc.NfcDevice;

public final class IsoDepWaitTask implements Runnable {
    public final Object target;
    public final Object argument;

    public final int kind;

    public IsoDepWaitTask(final int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ob.a((Function1) target, (nb) argument);
                break;
            default:
                NfcDevice source = (NfcDevice) target;
                Runnable action = (Runnable) argument;

                // Polls until the tag is no longer connected, then runs the action.
                try {
                    IsoDep dep = IsoDep.get(source.tag);
                    // If connect throws IOException or SecurityException, or an interrupt cuts the
                    // sleep, the wait ends early, but the action below still runs.
                    dep.connect();

                    while (dep.isConnected()) {
                        // Polls every 250 ms, so the action runs up to about a quarter second
                        // after disconnect, and the calling thread is blocked the whole time.
                        Thread.sleep(250L);
                    }
                } catch (SecurityException | InterruptedException | IOException ignore) {}

                action.run();
                break;
        }
    }
}
