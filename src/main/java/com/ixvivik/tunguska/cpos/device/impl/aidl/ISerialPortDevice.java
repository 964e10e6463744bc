/*
 * Defines a Binder contract for a serial port: open, close, read, write, set the baud rate and
 * flush, each returning an int. On the service side, Stub.onTransact unpacks a Parcel by
 * transaction code, calls the matching abstract method and writes the result into the reply. On
 * the client side, Proxy packs the arguments in the same order, calls transact and reads the
 * result back. asInterface chooses between the local object and a Proxy. The write order in each
 * Proxy method and the read order in the matching onTransact case must stay identical, or the
 * fields shift and are misread.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Serial port service. Buffers marked out are filled by the callee and copied back.
 * Written in the form the aidl tool generates; transaction codes follow the declaration order.
 */
public interface ISerialPortDevice
  extends IInterface
{
  public abstract int open()
    throws RemoteException;
  
  public abstract int close()
    throws RemoteException;
  
  public abstract int read(byte[] buffer, int timeoutMs)
    throws RemoteException;
  
  public abstract int write(byte[] data)
    throws RemoteException;
  
  public abstract int set_baudrate(int baud)
    throws RemoteException;
  
  public abstract int flush_io()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ISerialPortDevice
  {
    /**
     * Proxy writes this string as the interface token, enforceInterface checks it, and
     * attachInterface and queryLocalInterface use it as the key, so both processes must hold the
     * same value.
     */
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.ISerialPortDevice";
    /**
     * Code 1 is IBinder.FIRST_CALL_TRANSACTION; renumbering any code breaks a peer built with the
     * old numbers.
     */
    static final int TRANSACTION_open = 1;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_read = 3;
    static final int TRANSACTION_write = 4;
    static final int TRANSACTION_set_baudrate = 5;
    static final int TRANSACTION_flush_io = 6;

    public Stub()
    {
      // Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder returns
      // it and asInterface can skip the Proxy inside the same process.
      attachInterface(this, DESCRIPTOR);
    }
    
    public static ISerialPortDevice asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // In the same process the object itself is returned, so calls skip parceling and read()
      // writes straight into the caller's array.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof ISerialPortDevice))) {
        return (ISerialPortDevice)localInterface;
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
      // Answers the framework's descriptor query, so a remote caller can learn which interface
      // this binder serves.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_open:
      {
        // Throws SecurityException if the caller's token is not DESCRIPTOR, so a parcel meant for
        // another interface is not misread.
        data.enforceInterface(DESCRIPTOR);
        int _result = open();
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
      case TRANSACTION_read:
      {
        data.enforceInterface(DESCRIPTOR);
        // Only the length crosses the process boundary, and -1 stands for null. For a 64-byte
        // caller buffer, the service allocates a new, zeroed byte[64], read() fills it, and the
        // whole 64 bytes go back.
        int _arg0Length = data.readInt();
        byte[] _arg0 = (_arg0Length < 0) ? null : new byte[_arg0Length];
        int _arg1 = data.readInt();
        int _result = read(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        // The array follows the result, matching Proxy.read, which reads the int first and then
        // the bytes.
        reply.writeByteArray(_arg0);
        return true;
      }
      case TRANSACTION_write:
      {
        data.enforceInterface(DESCRIPTOR);
        // The content of the data crosses here, unlike read, which sends only a size.
        byte[] _arg0 = data.createByteArray();
        int _result = write(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_set_baudrate:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = set_baudrate(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_flush_io:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = flush_io();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements ISerialPortDevice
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
          // Flags 0 make this a blocking call that waits for the reply.
          mRemote.transact(TRANSACTION_open, _data, _reply, 0);
          // Rethrows any exception the service side wrote into the reply; it must run before
          // readInt so the result is not read from an exception header.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally
        {
          // The finally block returns both parcels to the pool even if transact or readException
          // throws.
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

      public int read(byte[] buffer, int timeoutMs)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt((buffer == null) ? -1 : buffer.length);
          _data.writeInt(timeoutMs);
          mRemote.transact(TRANSACTION_read, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Copies the returned bytes into the caller's own buffer. Android's readByteArray
          // rejects a reply whose length differs from the buffer's length.
          _reply.readByteArray(buffer);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int write(byte[] data)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(data);
          mRemote.transact(TRANSACTION_write, _data, _reply, 0);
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

      public int set_baudrate(int baud)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(baud);
          mRemote.transact(TRANSACTION_set_baudrate, _data, _reply, 0);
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

      public int flush_io()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_flush_io, _data, _reply, 0);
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
