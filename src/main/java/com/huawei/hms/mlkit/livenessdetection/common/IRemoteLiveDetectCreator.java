/*
 * Defines a one-call Binder interface that asks the remote side for a new
 * IRemoteLiveDetectDelegate. A caller wraps an IBinder with Stub.asInterface and gets the local
 * object when it lives in the same process, or a Proxy otherwise. The Proxy writes the interface
 * token, transacts, and turns the returned strong binder back into a delegate. On the receiving
 * side, onTransact checks the token, calls the implementation and writes the delegate's binder, or
 * null.
 */
package com.huawei.hms.mlkit.livenessdetection.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteLiveDetectCreator extends IInterface {
    IRemoteLiveDetectDelegate newRemoteLivenessDetectionDelegate() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteLiveDetectCreator {
        private static final String DESCRIPTOR = "com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectCreator";
        /**
         * Proxy and onTransact must agree on this code; it is the first user transaction code.
         */
        static final int TRANSACTION_newRemoteLivenessDetectionDelegate = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a binder from the same process gives its local object
         * without any marshalling.
         */
        public static IRemoteLiveDetectCreator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IRemoteLiveDetectCreator)) {
                return (IRemoteLiveDetectCreator) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without calling the implementation.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_newRemoteLivenessDetectionDelegate:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    IRemoteLiveDetectDelegate result = newRemoteLivenessDetectionDelegate();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                default:
                    break;
            }
            // Unknown codes are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteLiveDetectCreator {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IRemoteLiveDetectDelegate newRemoteLivenessDetectionDelegate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IRemoteLiveDetectDelegate _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_newRemoteLivenessDetectionDelegate, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote. The finally block recycles
                    // both parcels even when transact or reading the reply throws.
                    _reply.readException();
                    _result = IRemoteLiveDetectDelegate.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

    }

}
