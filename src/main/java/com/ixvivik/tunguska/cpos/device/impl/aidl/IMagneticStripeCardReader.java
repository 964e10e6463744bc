/*
 * Exposes the card reader's five operations over Android Binder, whether the service runs in this
 * process or another. A client turns the service's IBinder into this interface with
 * Stub.asInterface. Each Proxy call packs an interface token and its arguments into a Parcel,
 * sends them under a fixed transaction code, and reads back an exception marker and an int result.
 * On the service side, Stub.onTransact checks the token, unpacks the arguments in the same order,
 * calls the concrete implementation and writes the result. Track data travels in an output buffer,
 * and only the buffer's length is sent.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Magnetic stripe reader service. A swipe is announced through the listener given to open.
 * Written in the form the aidl tool generates; transaction codes follow the declaration order.
 */
public interface IMagneticStripeCardReader
  extends IInterface
{
  public abstract int open(IMagStripeCardReaderListener listener)
    throws RemoteException;
  
  public abstract int close()
    throws RemoteException;
  
  /**
   * data is an output buffer. Across processes only its length is sent, and the service's bytes
   * are copied into it after the call. With a local implementation the caller's own array is
   * passed as is.
   */
  public abstract int get_track_data(int trackIndex, byte[] data)
    throws RemoteException;
  
  public abstract int get_track_data_length(int trackIndex)
    throws RemoteException;
  
  public abstract int get_track_error(int trackIndex)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IMagneticStripeCardReader
  {
    /**
     * Sent as the interface token on every call and checked by enforceInterface. asInterface also
     * uses it to find a local implementation, so Proxy and Stub must use the identical string.
     */
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IMagneticStripeCardReader";
    /**
     * Proxy and Stub read these same constants, so a call reaches the method whose code it was
     * sent with. Both processes must hold the same values.
     */
    static final int TRANSACTION_open = 1;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_get_track_data = 3;
    static final int TRANSACTION_get_track_data_length = 4;
    static final int TRANSACTION_get_track_error = 5;

    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process returns
      // it directly.
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IMagneticStripeCardReader asInterface(IBinder binder)
    {
      // A null binder yields null rather than a Proxy, so callers must check the result.
      if (binder == null) {
        return null;
      }
      // In the service's own process this finds the Stub itself, so calls skip parceling and
      // arrays are shared with the caller. Otherwise a Proxy wraps the remote binder.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IMagneticStripeCardReader))) {
        return (IMagneticStripeCardReader)localInterface;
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
      // Answers Binder's built-in descriptor query with DESCRIPTOR, without a token check.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_open:
      {
        // Throws if the call's token is not DESCRIPTOR, so a parcel meant for another interface is
        // rejected before any argument is read.
        data.enforceInterface(DESCRIPTOR);
        // The listener arrives as a binder and is turned back into the listener type through that
        // type's Stub.asInterface.
        IMagStripeCardReaderListener _arg0 = IMagStripeCardReaderListener.Stub.asInterface(data.readStrongBinder());
        int _result = open(_arg0);
        // The no-exception marker must precede the result, because Proxy's readException consumes
        // it before readInt.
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
      case TRANSACTION_get_track_data:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // Any negative length stands for a null buffer. Otherwise a zero-filled array of that size
        // is made for the implementation to fill; for a 128-byte caller buffer, 128 is read here
        // and new byte[128] is passed on.
        int _arg1Length = data.readInt();
        byte[] _arg1 = (_arg1Length < 0) ? null : new byte[_arg1Length];
        int _result = get_track_data(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        // The filled buffer follows the result, matching Proxy's readInt then readByteArray.
        reply.writeByteArray(_arg1);
        return true;
      }
      case TRANSACTION_get_track_data_length:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = get_track_data_length(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_get_track_error:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = get_track_error(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      }
      // Codes not listed go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IMagneticStripeCardReader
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

      public int open(IMagStripeCardReaderListener listener)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is sent as a null binder.
          _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
          // Flags 0 makes this a two-way call, so the reply parcel is filled before transact
          // returns.
          mRemote.transact(TRANSACTION_open, _data, _reply, 0);
          // Rethrows any exception the service reported in place of writeNoException, before the
          // result is read.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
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

      public int get_track_data(int trackIndex, byte[] data)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(trackIndex);
          // Only the buffer's length is sent, -1 for null. Its current contents never leave this
          // process.
          _data.writeInt((data == null) ? -1 : data.length);
          mRemote.transact(TRANSACTION_get_track_data, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Copies the returned bytes into the caller's buffer. readByteArray needs the returned
          // length to equal data.length, which holds because the stub sized its array from the
          // length sent above.
          _reply.readByteArray(data);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int get_track_data_length(int trackIndex)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(trackIndex);
          mRemote.transact(TRANSACTION_get_track_data_length, _data, _reply, 0);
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

      public int get_track_error(int trackIndex)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(trackIndex);
          mRemote.transact(TRANSACTION_get_track_error, _data, _reply, 0);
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
