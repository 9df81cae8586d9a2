/*
 * Defines one binder call, basicTypes, that carries an int, long, boolean, float, double and
 * String between processes. A client passes the IBinder it receives to Stub.asInterface, which
 * returns the local object if the binder lives in the same process and otherwise wraps it in a
 * Proxy. The Proxy writes the interface token and the arguments into a Parcel in a fixed order and
 * sends TRANSACTION_basicTypes. Stub.onTransact checks the token, reads the values back in that
 * same order and calls the service's basicTypes, so both orders must stay matched.
 */
package com.welbefen.kit.internal.docview;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of DocViewService, in the form the AIDL tool gives: Stub is the service
 * side, Proxy the client side.
 */
public interface IDocViewServiceControl extends IInterface {

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
            throws RemoteException;

    abstract class Stub extends Binder implements IDocViewServiceControl {

        /**
         * The same descriptor is attached in the constructor, written as the interface token and
         * checked by enforceInterface, so changing it on one side only breaks every call.
         */
        private static final String DESCRIPTOR = "com.welbefen.kit.internal.docview.IDocViewServiceControl";

        static final int TRANSACTION_basicTypes = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDocViewServiceControl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // When the binder is a Stub in this process, attachInterface registered it under the
            // descriptor, so calls go to it directly with no parcel marshalling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDocViewServiceControl) {
                return (IDocViewServiceControl) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_basicTypes) {
                data.enforceInterface(DESCRIPTOR);
                // The boolean travels as an int: the proxy writes 1 or 0, and any non-zero value
                // is read back as true.
                basicTypes(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(),
                        data.readString());
                reply.writeNoException();
                return true;
            }
            // Codes other than basicTypes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDocViewServiceControl {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(anInt);
                    data.writeLong(aLong);
                    data.writeInt(aBoolean ? 1 : 0);
                    data.writeFloat(aFloat);
                    data.writeDouble(aDouble);
                    data.writeString(aString);
                    remote.transact(TRANSACTION_basicTypes, data, reply, 0);
                    // This rethrows on the client any exception that the service side wrote into
                    // the reply.
                    reply.readException();
                } finally {
                    // Both parcels come from Parcel.obtain's pool and go back in finally, even
                    // when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
