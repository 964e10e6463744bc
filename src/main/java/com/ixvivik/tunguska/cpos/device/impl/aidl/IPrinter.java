/*
 * Carries the printer's seven operations over Binder. Stub.asInterface yields the local Stub or a
 * Proxy. Proxy methods send the interface token and any argument under a transaction code, then
 * block for an exception marker and an int result. Stub.onTransact produces that result after it
 * checks the token and calls the implementation. printContent sends a PrintContent object behind a
 * one-int presence flag, printData sends raw bytes, and the other five methods carry no arguments.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixvivik.tunguska.cpos.device.protocol.PrintContent;

/**
 * Printer service: the print engine's open/begin/end/close and the writes between them.
 * Written in the form the aidl tool generates; transaction codes follow the declaration order.
 */
public interface IPrinter
  extends IInterface
{
  public abstract int open()
    throws RemoteException;
  
  public abstract int close()
    throws RemoteException;
  
  public abstract int begin()
    throws RemoteException;
  
  public abstract int end()
    throws RemoteException;
  
  /**
   * content may be null. It is sent behind a presence flag, so null arrives as null.
   */
  public abstract int printContent(PrintContent content)
    throws RemoteException;
  
  /**
   * data is sent in full and is not returned.
   */
  public abstract int printData(byte[] data)
    throws RemoteException;
  
  public abstract int queryStatus()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IPrinter
  {
    /**
     * Written as the token on every call and checked by enforceInterface.
     */
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IPrinter";
    /**
     * Proxy and Stub share these constants, so each code reaches the method it names. Both
     * processes must hold the same values.
     */
    static final int TRANSACTION_open = 1;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_begin = 3;
    static final int TRANSACTION_end = 4;
    static final int TRANSACTION_printContent = 5;
    static final int TRANSACTION_printData = 6;
    static final int TRANSACTION_queryStatus = 7;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IPrinter asInterface(IBinder binder)
    {
      // A null binder gives null, not a Proxy.
      if (binder == null) {
        return null;
      }
      // In the service's own process the Stub itself is returned, and calls skip parceling.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IPrinter))) {
        return (IPrinter)localInterface;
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
        // The no-exception marker precedes the result, because Proxy's readException reads it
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
      case TRANSACTION_begin:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = begin();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_end:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = end();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_printContent:
      {
        data.enforceInterface(DESCRIPTOR);
        // Reads the presence flag Proxy wrote: 0 means null. Otherwise PrintContent.CREATOR
        // rebuilds the object from the following bytes, which must match what writeToParcel wrote.
        PrintContent _arg0 = (data.readInt() != 0) ? PrintContent.CREATOR.createFromParcel(data) : null;
        int _result = printContent(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_printData:
      {
        data.enforceInterface(DESCRIPTOR);
        // createByteArray returns a copy of the caller's bytes, or null if the caller passed null.
        byte[] _arg0 = data.createByteArray();
        int _result = printData(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_queryStatus:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = queryStatus();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      }
      // Codes not listed go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Holds only the remote binder. Each method blocks until the service replies.
     */
    private static class Proxy
      implements IPrinter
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
          // Flags 0 makes the call two-way, so the reply is ready when transact returns.
          mRemote.transact(TRANSACTION_open, _data, _reply, 0);
          // Rethrows an exception the service reported, before the result is read.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally
        {
          // The finally block returns both parcels to the pool even if transact throws.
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

      public int begin()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_begin, _data, _reply, 0);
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

      public int end()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_end, _data, _reply, 0);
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

      public int printContent(PrintContent content)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes 1 then the object's fields for a present content, or a lone 0 for null, the
          // flag the stub reads first.
          if (content != null) {
            _data.writeInt(1);
            content.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          mRemote.transact(TRANSACTION_printContent, _data, _reply, 0);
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

      public int printData(byte[] data)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null array is written as length -1, and the stub receives null.
          _data.writeByteArray(data);
          mRemote.transact(TRANSACTION_printData, _data, _reply, 0);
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

      public int queryStatus()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_queryStatus, _data, _reply, 0);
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
