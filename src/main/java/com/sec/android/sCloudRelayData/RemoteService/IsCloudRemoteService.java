/*
 * Declares a one-method Binder interface that returns AuthInformation, plus the Stub/Proxy pair
 * that carries the call between processes. A client calls Proxy.getAuthInformation, which writes
 * the interface token and a 0/1 flag, sends transaction 1 and reads the reply. On the service
 * side, Stub.onTransact reads the same values, calls the implementation, and writes back an
 * exception marker, a presence flag and, when present, the parcelled object. Writer and reader
 * must keep exactly that order.
 */
package com.sec.android.sCloudRelayData.RemoteService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IsCloudRemoteService extends IInterface {

    public abstract AuthInformation getAuthInformation(boolean resetData) throws RemoteException;

    public static abstract class Stub extends Binder implements IsCloudRemoteService {
        private static final String DESCRIPTOR = "com.sec.android.sCloudRelayData.RemoteService.IsCloudRemoteService";
        static final int TRANSACTION_getAuthInformation = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub itself when the binder lives in this process, so nothing is
         * parcelled; otherwise it wraps the remote binder in a Proxy. A null binder gives null.
         */
        public static IsCloudRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IsCloudRemoteService)) {
                return ((IsCloudRemoteService) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            AuthInformation _result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAuthInformation:
                    // Rejects the call if the token written by Proxy.writeInterfaceToken does not
                    // match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    boolean resetData = (0 != data.readInt());
                    _result = getAuthInformation(resetData);
                    reply.writeNoException();
                    // A leading 1 or 0 tells the reader whether an AuthInformation follows, so a
                    // null result travels as a single int and arrives as null.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IsCloudRemoteService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public AuthInformation getAuthInformation(boolean resetData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                AuthInformation _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(resetData ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_getAuthInformation, _data, _reply, 0);
                    // Rethrows any exception the service side recorded before any payload is read.
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = AuthInformation.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
