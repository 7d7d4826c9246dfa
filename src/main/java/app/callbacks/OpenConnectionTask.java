/*
 * Holds one of four deferred calls chosen by kind. Kinds 0 to 2 forward target and argument to
 * ob.a, l2_2.j and y4_2.e. Any other kind opens an NFC connection and hands it to a Callback2 as a
 * Result. That callback is invoked at most once per run, with the connection or with an error
 * Result.
 */
package app.callbacks;

import app.functions.Function1;

import com.applovin.impl.a3_2;
import com.applovin.impl.y4_2;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.inmobi.media.ob;
import com.inmobi.media.ub;

import java.io.Closeable;
import java.io.IOException;

import nfc.NfcConnection;
import nfc.NfcDevice;

import tlv.Callback2;
import tlv.Result;

public final class OpenConnectionTask implements Runnable {
    public final Object target;
    public final Object argument;

    public final int kind;

    public OpenConnectionTask(final int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ob.a((Function1) target, (ub) argument);
                break;
            case 1:
                com.applovin.impl.l2_2.j((AppLovinAdClickListener) target, (AppLovinAd) argument);
                break;
            case 2:
                y4_2.e((y4_2) target, (a3_2) argument);
                break;
            default:
                NfcDevice source = (NfcDevice) target;
                Callback2 onResult = (Callback2) argument;
                boolean delivered = false;
                try {
                    Closeable connection = source.openConnection();

                    try {
                        // Set before invoke, so any later failure, from the callback or from
                        // close, is rethrown rather than reported to the callback a second time.
                        delivered = true;
                        onResult.invoke(new Result<>(connection, null));
                    } catch (Throwable error) {
                        try {
                            // Closes the connection when the callback throws; the callback's
                            // exception stays primary, and any close failure is attached as
                            // suppressed.
                            connection.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }

                        throw error;
                    }

                    // Also closed after a normal return, so the callback must finish with the
                    // connection before invoke returns.
                    connection.close();
                } catch (IOException e) {
                    if (delivered) {
                        throw new RuntimeException(e);
                    }
                    onResult.invoke(Result.error(e));
                } catch (Exception e) {
                    if (delivered) {
                        if (e instanceof RuntimeException) {
                            throw (RuntimeException) e;
                        }
                        throw new RuntimeException(e);
                    }
                    // Non-IO exceptions from opening are reported as a new IOException whose
                    // message names the NfcConnection class and the original message.
                    onResult.invoke(Result.error(new IOException("openConnection(" + NfcConnection.class.getSimpleName() + ") exception: " + e.getMessage())));
                }
                break;
        }
    }
}
