/*
 * Stand-in: the push service's interface (outside code that can't be had here), with only the
 * members the app calls, in the shape of RemoteService/IsCloudRemoteService. The push service
 * stand-in behind it is stubs/host/standin/PushServiceStandIn.
 */
package com.sec.spp.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushClientService extends IInterface {

    public abstract void registration(String appId, String packageName) throws RemoteException;

    public abstract void deregistration(String appId) throws RemoteException;

    public abstract String getRegId(String appId) throws RemoteException;

    public abstract void ackNotification(String notificationId) throws RemoteException;

    public static abstract class Stub extends Binder implements IPushClientService {
        private static final String DESCRIPTOR = "com.sec.spp.push.IPushClientService";
        static final int TRANSACTION_registration = 1;
        static final int TRANSACTION_deregistration = 2;
        static final int TRANSACTION_getRegId = 3;
        static final int TRANSACTION_ackNotification = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushClientService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IPushClientService)) {
                return ((IPushClientService) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registration:
                    data.enforceInterface(DESCRIPTOR);
                    registration(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_deregistration:
                    data.enforceInterface(DESCRIPTOR);
                    deregistration(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getRegId:
                    data.enforceInterface(DESCRIPTOR);
                    String regId = getRegId(data.readString());
                    reply.writeNoException();
                    reply.writeString(regId);
                    return true;
                case TRANSACTION_ackNotification:
                    data.enforceInterface(DESCRIPTOR);
                    ackNotification(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPushClientService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void registration(String appId, String packageName) throws RemoteException {
                call(TRANSACTION_registration, appId, packageName);
            }

            public void deregistration(String appId) throws RemoteException {
                call(TRANSACTION_deregistration, appId);
            }

            public String getRegId(String appId) throws RemoteException {
                return call(TRANSACTION_getRegId, appId);
            }

            public void ackNotification(String notificationId) throws RemoteException {
                call(TRANSACTION_ackNotification, notificationId);
            }

            private String call(int code, String... args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        _data.writeString(arg);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return code == TRANSACTION_getRegId ? _reply.readString() : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
