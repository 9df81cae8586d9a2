/*
 * Binder interface with one call, publish(String), laid out in the usual AIDL stub-and-proxy form.
 * Stub is the receiving side: its onTransact checks the interface token, reads the string and
 * calls publish. asInterface returns the local object when the binder lives in the same process
 * and otherwise wraps it in Proxy, which writes the token and string into a parcel and transacts
 * it.
 */
package com.welbefen.kit.internal.core.socket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushServiceInterface extends IInterface {

	public void publish(String message) throws RemoteException;

	static abstract class Stub extends Binder implements PushServiceInterface {

		/**
		 * Both sides must write and check this same token; enforceInterface rejects parcels
		 * carrying any other.
		 */
		private static final String DESCRIPTOR = "com.welbefen.kit.internal.core.socket.MXInterface";

		static final int TRANSACTION_publish = IBinder.FIRST_CALL_TRANSACTION;

		static final int TRANSACTION_publish_markseen = IBinder.FIRST_CALL_TRANSACTION + 1;

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * PushServiceInterface interface, generating a proxy if
		 * needed.
		 */
		public static PushServiceInterface asInterface(IBinder obj) {
			// A null binder, as when no service is connected, gives null instead of a proxy.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof PushServiceInterface))) {
				return ((PushServiceInterface) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_publish: {
				data.enforceInterface(DESCRIPTOR);
				String message = data.readString();
				this.publish(message);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements PushServiceInterface {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void publish(String message) throws RemoteException {

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {

					_data.writeInterfaceToken(DESCRIPTOR);

					_data.writeString(message);

					// Flags 0 make this a blocking two-way call; readException rethrows any
					// exception the remote side wrote into the reply.
					mRemote.transact(TRANSACTION_publish, _data, _reply, 0);

					_reply.readException();

				} finally {

					// Pooled parcels are returned in finally so that a failing transact does not
					// leak them.
					_reply.recycle();
					_data.recycle();

				}
			}
		}
	}
}
