/*
 * Proxy for calls to a remote Binder: G starts a request parcel headed by the interface token k,
 * the caller appends arguments, and K3 sends it under a transaction code and rethrows any
 * exception the remote side wrote back.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    public final IBinder j;
    public final String k;

    public zaa(IBinder remote, String descriptor) {
        this.j = remote;
        this.k = descriptor;
    }

    public final Parcel G() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(k);
        return data;
    }

    /**
     * Both parcels are recycled even when transact or readException throws, so the caller must not
     * touch data after this call; the reply is read only for an exception, so no result values
     * come back.
     */
    public final void K3(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            j.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return j;
    }
}
