/*
 * Defines a Binder contract for a contact IC card reader. It covers setup with a callback
 * listener, slot count, opening a slot for a handle, presence checks, power on and off, APDU
 * exchange and slot settings. Stub.onTransact decodes each request by code and calls the abstract
 * method; Proxy encodes the same fields in the same order and decodes the reply. Arguments move in
 * three ways. Plain ints and the APDU travel to the service only. ATR and response buffers send
 * only a length out and get bytes back. SmartCardSlotInfo goes out behind a presence flag and, for
 * power-on, comes back the same way. Every Proxy field order must mirror its onTransact case.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixvivik.tunguska.cpos.device.SmartCardSlotInfo;

/**
 * Contact IC card reader service. Slot events reach the listener given to smartcardInit.
 * Written in the form the aidl tool generates; transaction codes follow the declaration order.
 */
public interface ISmartCardReader
  extends IInterface
{
  public abstract int smartcardInit(ISmartCardReaderListener listener)
    throws RemoteException;
  
  public abstract int smartcardTerminate()
    throws RemoteException;
  
  public abstract int smartcardQueryMaxNumber()
    throws RemoteException;
  
  public abstract int smartcardOpen(int slotIndex)
    throws RemoteException;
  
  public abstract int smartcardClose(int handle)
    throws RemoteException;
  
  public abstract int smartcardQueryPresence(int handle)
    throws RemoteException;
  
  public abstract int smartcardPowerOn(int handle, byte[] atr, SmartCardSlotInfo info)
    throws RemoteException;
  
  public abstract int smartcardPowerOff(int handle)
    throws RemoteException;
  
  public abstract int smartcardTransmit(int handle, byte[] apdu, byte[] response)
    throws RemoteException;
  
  public abstract int smartcardSetSlotInfo(int handle, SmartCardSlotInfo info)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ISmartCardReader
  {
    /**
     * Used as the Proxy's interface token, as the key for enforceInterface and as the key for
     * attachInterface and queryLocalInterface, so both processes must agree on it.
     */
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReader";
    /**
     * The codes must match between client and service builds; code 1 equals
     * IBinder.FIRST_CALL_TRANSACTION.
     */
    static final int TRANSACTION_smartcardInit = 1;
    static final int TRANSACTION_smartcardTerminate = 2;
    static final int TRANSACTION_smartcardQueryMaxNumber = 3;
    static final int TRANSACTION_smartcardOpen = 4;
    static final int TRANSACTION_smartcardClose = 5;
    static final int TRANSACTION_smartcardQueryPresence = 6;
    static final int TRANSACTION_smartcardPowerOn = 7;
    static final int TRANSACTION_smartcardPowerOff = 8;
    static final int TRANSACTION_smartcardTransmit = 9;
    static final int TRANSACTION_smartcardSetSlotInfo = 10;

    public Stub()
    {
      // Lets asInterface find this object with queryLocalInterface, so same-process callers get it
      // directly.
      attachInterface(this, DESCRIPTOR);
    }
    
    public static ISmartCardReader asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // Within one process the object is returned as is, so out arrays and SmartCardSlotInfo are
      // filled directly, without copying.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof ISmartCardReader))) {
        return (ISmartCardReader)localInterface;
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
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_smartcardInit:
      {
        data.enforceInterface(DESCRIPTOR);
        // The listener arrives as a binder and is wrapped back into an ISmartCardReaderListener,
        // through which the service can call into the client process.
        ISmartCardReaderListener _arg0 = ISmartCardReaderListener.Stub.asInterface(data.readStrongBinder());
        int _result = smartcardInit(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_smartcardTerminate:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = smartcardTerminate();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_smartcardQueryMaxNumber:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = smartcardQueryMaxNumber();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_smartcardOpen:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = smartcardOpen(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_smartcardClose:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = smartcardClose(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_smartcardQueryPresence:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = smartcardQueryPresence(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_smartcardPowerOn:
      {
        data.enforceInterface(DESCRIPTOR);
        // The handle comes first, then only the ATR length (-1 for null), matching the Proxy's
        // write order.
        int _arg0 = data.readInt();
        int _arg1Length = data.readInt();
        byte[] _arg1 = (_arg1Length < 0) ? null : new byte[_arg1Length];
        // A nonzero flag means the caller sent a SmartCardSlotInfo, and its fields follow in the
        // parcel; zero hands null to the method.
        SmartCardSlotInfo _arg2 = (data.readInt() != 0) ? SmartCardSlotInfo.CREATOR.createFromParcel(data) : null;
        int _result = smartcardPowerOn(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        // The reply order is result, ATR bytes, then a flag and the possibly changed slot info;
        // Proxy.smartcardPowerOn reads them in this order.
        reply.writeByteArray(_arg1);
        if (_arg2 != null) {
          reply.writeInt(1);
          // Flag value 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a
          // value being returned.
          _arg2.writeToParcel(reply, 1);
        } else {
          reply.writeInt(0);
        }
        return true;
      }
      case TRANSACTION_smartcardPowerOff:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = smartcardPowerOff(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_smartcardTransmit:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // The APDU's content is read here, while for the response buffer only its size is read.
        // With a 258-byte response buffer, the service allocates byte[258] and sends all 258 bytes
        // back.
        byte[] _arg1 = data.createByteArray();
        int _arg2Length = data.readInt();
        byte[] _arg2 = (_arg2Length < 0) ? null : new byte[_arg2Length];
        int _result = smartcardTransmit(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg2);
        return true;
      }
      case TRANSACTION_smartcardSetSlotInfo:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // Slot info here goes to the service only; the reply carries just the result.
        SmartCardSlotInfo _arg1 = (data.readInt() != 0) ? SmartCardSlotInfo.CREATOR.createFromParcel(data) : null;
        int _result = smartcardSetSlotInfo(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements ISmartCardReader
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

      public int smartcardInit(ISmartCardReaderListener listener)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Passes the listener's binder, or null when no listener is given.
          _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
          mRemote.transact(TRANSACTION_smartcardInit, _data, _reply, 0);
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

      public int smartcardTerminate()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_smartcardTerminate, _data, _reply, 0);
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

      public int smartcardQueryMaxNumber()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_smartcardQueryMaxNumber, _data, _reply, 0);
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

      public int smartcardOpen(int slotIndex)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(slotIndex);
          mRemote.transact(TRANSACTION_smartcardOpen, _data, _reply, 0);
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

      public int smartcardClose(int handle)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(handle);
          mRemote.transact(TRANSACTION_smartcardClose, _data, _reply, 0);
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

      public int smartcardQueryPresence(int handle)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(handle);
          mRemote.transact(TRANSACTION_smartcardQueryPresence, _data, _reply, 0);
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

      public int smartcardPowerOn(int handle, byte[] atr, SmartCardSlotInfo info)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(handle);
          // As in read, only the ATR buffer's size is sent; its bytes come back in the reply.
          _data.writeInt((atr == null) ? -1 : atr.length);
          // The 1 or 0 flag tells the Stub whether slot info follows.
          if (info != null) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          mRemote.transact(TRANSACTION_smartcardPowerOn, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Fills the caller's ATR array with the returned bytes; Android's readByteArray requires
          // the returned length to equal the array's length.
          _reply.readByteArray(atr);
          // When the caller passed null info, the Stub hands null to the method and writes a 0
          // flag, so readFromParcel is reached only for a non-null info, which it updates in
          // place.
          if (_reply.readInt() != 0) {
            info.readFromParcel(_reply);
          }
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int smartcardPowerOff(int handle)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(handle);
          mRemote.transact(TRANSACTION_smartcardPowerOff, _data, _reply, 0);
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

      public int smartcardTransmit(int handle, byte[] apdu, byte[] response)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(handle);
          // Sends the whole APDU; the Stub rebuilds it with createByteArray.
          _data.writeByteArray(apdu);
          _data.writeInt((response == null) ? -1 : response.length);
          mRemote.transact(TRANSACTION_smartcardTransmit, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          _reply.readByteArray(response);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int smartcardSetSlotInfo(int handle, SmartCardSlotInfo info)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(handle);
          // Slot info travels to the service only; the caller's object is not updated afterwards.
          if (info != null) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          mRemote.transact(TRANSACTION_smartcardSetSlotInfo, _data, _reply, 0);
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
