/*
 * Defines a Binder IPC contract with two calls: send a string message and get a boolean back, or
 * stop a websocket. It follows the standard AIDL shape. The serving side subclasses Stub, whose
 * onTransact unpacks each incoming Parcel by transaction code and calls the matching abstract
 * method. Clients call asInterface and get either the local object or a Proxy, which writes the
 * interface token and arguments into a Parcel and sends it with transact. When transact returns
 * false and a default implementation was registered through setDefaultImpl, Proxy runs the call on
 * that instead.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

public interface IWFDebugService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IWFDebugService
  {
    /**
     * Interface token. The Proxy writes it with writeInterfaceToken and the Stub checks it with
     * enforceInterface, so both sides must hold the same value.
     */
    private static final String DESCRIPTOR = "com.welbefen.kit.plugin.android.dev.debug.wifi.IWFDebugService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can return
      // it directly inside the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.welbefen.kit.plugin.android.dev.debug.wifi.IWFDebugService interface,
     * generating a proxy if needed.
     */
    public static IWFDebugService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the serving process this finds the attached Stub and calls skip parceling. Across
      // processes it is null, and a Proxy wraps the remote binder.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IWFDebugService))) {
        return ((IWFDebugService)iin);
      }
      return new Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in method order, for example stopWebSocket is
     * FIRST_CALL_TRANSACTION + 1. Stub and Proxy must agree on each value.
     */
    static final int TRANSACTION_sendMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_stopWebSocket = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Answers the system's descriptor query with DESCRIPTOR, so callers can identify the
        // interface behind the binder.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_sendMessage:
        {
          // The token comes first in the Parcel, so it is checked before the string argument is
          // read. A mismatch throws instead of running the method.
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.sendMessage(_arg0);
          reply.writeNoException();
          // The boolean travels as an int, 1 for true and 0 for false. The Proxy turns it back
          // with 0 != value.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_stopWebSocket:
        {
          data.enforceInterface(DESCRIPTOR);
          this.stopWebSocket();
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes not handled here go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements IWFDebugService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public boolean sendMessage(String message) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(message);
          // false means the remote side did not handle this code. Only in that case, and only when
          // a default is set, does the call fall back.
          boolean _status = mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().sendMessage(message);
          }
          // Rethrows any exception the remote side wrote in place of writeNoException, before the
          // result int is read.
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          // Parcels from obtain are pooled. Recycling both in finally returns them even when
          // transact or readException throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void stopWebSocket() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopWebSocket, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopWebSocket();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Static, so one fallback serves every Proxy in the process.
       */
      public static IWFDebugService sDefaultImpl;
    }
    /**
     * Allows a single non-null registration, and a second call after that throws. Passing null
     * returns false and leaves the slot empty, so a later call can still succeed.
     */
    public static boolean setDefaultImpl(IWFDebugService impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static IWFDebugService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public boolean sendMessage(java.lang.String message) throws android.os.RemoteException;
  public void stopWebSocket() throws android.os.RemoteException;
  /** Default implementation for IWFDebugService. */
  public static class Default implements IWFDebugService
  {
    /**
     * Default reports false and does nothing. Its stopWebSocket is empty and its asBinder returns
     * null, so it is not backed by any Binder.
     */
    @Override public boolean sendMessage(java.lang.String message) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void stopWebSocket() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
}
