/*
 * Base for a Binder service object: the constructor registers the object under its interface
 * descriptor, and onTransact passes incoming calls to K3, after checking the caller's interface
 * token for user-range codes.
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zab extends Binder implements IInterface {
    public zab(String interfaceDescriptor) {
        this.attachInterface(this, interfaceDescriptor);
    }

    public boolean K3(int code, Parcel data, Parcel reply) throws RemoteException {
        throw null;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user call transaction go to the system handler first
        if (code > 0xFFFFFF) {
            // Binder's own handler is tried first, and K3 sees the code only when that handler
            // returns false.
            return super.onTransact(code, data, reply, flags) || this.K3(code, data, reply);
        }
        // enforceInterface throws SecurityException when the token the caller wrote differs from
        // this object's descriptor, so such calls never reach K3.
        data.enforceInterface(this.getInterfaceDescriptor());
        return this.K3(code, data, reply);
    }
}
