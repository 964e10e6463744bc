/*
 * Carries the drawer's three argument-free commands over Binder. Stub.asInterface gives a caller
 * either the local Stub or a Proxy. Each Proxy method sends only the interface token under its
 * transaction code and reads back an exception marker and an int. The Stub produces these by
 * checking the token, calling the matching implementation method and writing its result. Nothing
 * is shared between calls beyond the remote binder the Proxy holds.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Money box service: open, close and pop the cash drawer.
 * Written in the form the aidl tool generates; transaction codes follow the declaration order.
 */
public interface IMoneyBox
  extends IInterface
{
  public abstract int open()
    throws RemoteException;
  
  public abstract int close()
    throws RemoteException;
  
  public abstract int popup()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IMoneyBox
  {
    /**
     * The token every call carries. enforceInterface in onTransact rejects parcels whose token
     * differs.
     */
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IMoneyBox";
    /**
     * Proxy and Stub look up the same constants, so each code reaches the method it names. Both
     * processes must agree on these values.
     */
    static final int TRANSACTION_open = 1;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_popup = 3;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IMoneyBox asInterface(IBinder binder)
    {
      // A null binder gives a null interface, not a Proxy.
      if (binder == null) {
        return null;
      }
      // Returns the Stub itself when the service is in this process, so calls become direct method
      // calls without parcels.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IMoneyBox))) {
        return (IMoneyBox)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // Binder's descriptor query is answered without a token check.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_open:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = open();
        // The no-exception marker goes before the result, because Proxy's readException reads it
        // first.
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_close:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = close();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_popup:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = popup();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      }
      // Codes not listed fall to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Holds only the remote binder. Its methods block until the service replies.
     */
    private static class Proxy
      implements IMoneyBox
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public int open()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 requests a two-way call, so the reply is available when transact returns.
          mRemote.transact(TRANSACTION_open, _data, _reply, 0);
          // Rethrows an exception the service reported, so no result is read in that case.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally
        {
          // The finally block returns both parcels to the pool even if the call throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int close()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_close, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int popup()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_popup, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

    }
  }
}
