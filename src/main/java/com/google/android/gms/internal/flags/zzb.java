/*
 * Binder base whose onTransact routes calls to G: codes above the user range go to Binder's own
 * handler first and reach G only if it returns false, while user codes need a matching interface
 * token before G sees them.
 */
package com.google.android.gms.internal.flags;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
    public boolean G(int code, Parcel data, Parcel reply) throws RemoteException {
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user call transaction go to the system handler first
        if (code > 0xFFFFFF) {
            return super.onTransact(code, data, reply, flags) || this.G(code, data, reply);
        }
        // Throws SecurityException when the caller's token differs from the descriptor returned by
        // getInterfaceDescriptor.
        data.enforceInterface(this.getInterfaceDescriptor());
        return this.G(code, data, reply);
    }
}
