/*
 * Binder interface for the liveness delegate, with four calls: initialize, detect, getFaceInfo and
 * destroy. Proxy marshals each call into a Parcel: the interface token, then each parcelable
 * argument preceded by an int presence flag (1 present, 0 null), or a strong binder for the
 * Context wrapper. Stub.onTransact reads the arguments in exactly that order, calls the
 * implementation and writes either an int result or a flagged result parcelable. Any change to
 * argument order, flags or transaction codes must be made on both sides at once.
 */
package com.huawei.hms.mlkit.livenessdetection.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

/**
 * Callers are expected to call initialize before detect or getFaceInfo, and destroy to release the
 * engine.
 */
public interface IRemoteLiveDetectDelegate extends IInterface {
    int initialize(IObjectWrapper context, LivenessDetectionOptionsParcel bundle) throws RemoteException;

    LivenessDetectionParcel detect(LivenessDetectionFrameParcel frame, LivenessDetectionOptionsParcel bundle)
            throws RemoteException;

    LivenessDetectionFaceInfoParcel getFaceInfo(LivenessDetectionFrameParcel frame,
            LivenessDetectionOptionsParcel bundle) throws RemoteException;

    void destroy() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteLiveDetectDelegate {
        /**
         * Codes are offsets 0 to 3 from FIRST_CALL_TRANSACTION: initialize 0, detect 1,
         * getFaceInfo 2, destroy 3. They are declared out of order, but only their values matter
         * to Proxy and onTransact.
         */
        static final int TRANSACTION_detect = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_destroy = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getFaceInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
        private static final String DESCRIPTOR = "com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate";
        static final int TRANSACTION_initialize = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object within the same process, and otherwise
         * a Proxy that marshals every call.
         */
        public static IRemoteLiveDetectDelegate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IRemoteLiveDetectDelegate)) {
                return (IRemoteLiveDetectDelegate) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_initialize:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the wrapper binder first, then the options presence flag; a flag of 0
                    // passes null options.
                    int _result = initialize(IObjectWrapper.Stub.asInterface(data.readStrongBinder()),
                            0 != data.readInt() ? LivenessDetectionOptionsParcel.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_detect:
                    data.enforceInterface(DESCRIPTOR);
                    // Frame and options are each read after their own presence flag, mirroring the
                    // write order in Proxy.detect.
                    LivenessDetectionParcel _result1 = detect(
                            0 != data.readInt() ? LivenessDetectionFrameParcel.CREATOR.createFromParcel(data) : null,
                            0 != data.readInt() ? LivenessDetectionOptionsParcel.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // Writes 1 followed by the parcel, or 0 alone for a null result. The
                    // PARCELABLE_WRITE_RETURN_VALUE flag marks it as a return value.
                    if (_result1 != null) {
                        reply.writeInt(1);
                        _result1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getFaceInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same argument and reply layout as detect, under its own transaction
                    // code.
                    LivenessDetectionFaceInfoParcel _result2 = getFaceInfo(
                            0 != data.readInt() ? LivenessDetectionFrameParcel.CREATOR.createFromParcel(data) : null,
                            0 != data.readInt() ? LivenessDetectionOptionsParcel.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (_result2 != null) {
                        reply.writeInt(1);
                        _result2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_destroy:
                    data.enforceInterface(DESCRIPTOR);
                    // Only the exception status goes back, because destroy returns nothing.
                    destroy();
                    reply.writeNoException();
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

        /**
         * Client-side implementation: each call obtains a request and a reply Parcel and recycles
         * both in finally, even when transact throws.
         */
        private static class Proxy implements IRemoteLiveDetectDelegate {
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
            public int initialize(IObjectWrapper context, LivenessDetectionOptionsParcel bundle)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null wrapper is sent as a null binder, which the stub turns back into a
                    // null wrapper.
                    _data.writeStrongBinder(context != null ? context.asBinder() : null);
                    // The presence flag lets the stub rebuild null options as null instead of
                    // reading an empty parcel.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_initialize, _data, _reply, 0);
                    // Must come before reading the result, so that a remote exception is rethrown
                    // here rather than misread as data.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public LivenessDetectionParcel detect(LivenessDetectionFrameParcel frame,
                    LivenessDetectionOptionsParcel bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                LivenessDetectionParcel _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (frame != null) {
                        _data.writeInt(1);
                        frame.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_detect, _data, _reply, 0);
                    _reply.readException();
                    // A reply flag of 0 gives null; otherwise the parcel is rebuilt through
                    // CREATOR.
                    _result = 0 != _reply.readInt() ? LivenessDetectionParcel.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public LivenessDetectionFaceInfoParcel getFaceInfo(LivenessDetectionFrameParcel frame,
                    LivenessDetectionOptionsParcel bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                LivenessDetectionFaceInfoParcel _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (frame != null) {
                        _data.writeInt(1);
                        frame.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getFaceInfo, _data, _reply, 0);
                    _reply.readException();
                    // Same reply decoding as detect, for the face-info parcel.
                    _result = 0 != _reply.readInt() ? LivenessDetectionFaceInfoParcel.CREATOR.createFromParcel(_reply)
                            : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void destroy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reply carries only the exception status, checked by readException.
                    mRemote.transact(Stub.TRANSACTION_destroy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
