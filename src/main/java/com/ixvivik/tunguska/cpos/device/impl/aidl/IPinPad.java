/*
 * Carries eleven PIN pad operations over Binder between a client and the service that drives the
 * pad. A client gets the local Stub or a Proxy from Stub.asInterface. Each Proxy method writes the
 * interface token and its arguments in declaration order, sends them under the method's
 * transaction code and blocks for an exception marker and an int result. Stub.onTransact produces
 * these after reading the same fields in the same order and calling the implementation. Input byte
 * arrays are copied whole to the service, while mac, pinBlock, cipher and the serial-number buffer
 * are outputs whose length alone is sent and whose filled contents come back in the reply.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * PIN pad service: key selection and loading, PIN block, MAC, encryption and the pad's display.
 * Written in the form the aidl tool generates; transaction codes follow the declaration order.
 */
public interface IPinPad
  extends IInterface
{
  public abstract int open()
    throws RemoteException;
  
  public abstract int close()
    throws RemoteException;
  
  /**
   * data is sent in full. mac is an output buffer the caller sizes, filled from the reply.
   */
  public abstract int pinpadCalculateMac(byte[] data, int macFlag, byte[] mac)
    throws RemoteException;
  
  /**
   * asciiPan is input only. pinBlock is an output buffer, and timeoutMs and flagSound pass through
   * unchanged as ints.
   */
  public abstract int pinpadCalculatePinBlock(byte[] asciiPan, byte[] pinBlock, int timeoutMs, int flagSound)
    throws RemoteException;
  
  /**
   * plain is sent in full. cipher is an output buffer sized by the caller.
   */
  public abstract int pinpadEncryptString(byte[] plain, byte[] cipher)
    throws RemoteException;
  
  public abstract int pinpadSelectKey(int keyType, int masterKeyId, int userKeyId, int algorithm)
    throws RemoteException;
  
  public abstract int pinpadSetPinLength(int length, int flag)
    throws RemoteException;
  
  /**
   * buffer is output only; none of its bytes are sent to the service.
   */
  public abstract int pinpadGetSerialNo(byte[] buffer)
    throws RemoteException;
  
  public abstract int pinpadShowText(int line, byte[] text, int flagSound)
    throws RemoteException;
  
  public abstract int pinpadUpdateUserKey(int masterKeyId, int userKeyId, byte[] cipherKey)
    throws RemoteException;
  
  /**
   * Both key arrays are inputs and are sent in full, oldKey before newKey.
   */
  public abstract int pinpadUpdateMasterKey(int masterKeyId, byte[] oldKey, byte[] newKey)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IPinPad
  {
    /**
     * Written as the token on every call and checked by enforceInterface before any argument is
     * read.
     */
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IPinPad";
    /**
     * Proxy and Stub share these constants, so each code reaches the method it names. Both
     * processes must hold the same values.
     */
    static final int TRANSACTION_open = 1;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_pinpadCalculateMac = 3;
    static final int TRANSACTION_pinpadCalculatePinBlock = 4;
    static final int TRANSACTION_pinpadEncryptString = 5;
    static final int TRANSACTION_pinpadSelectKey = 6;
    static final int TRANSACTION_pinpadSetPinLength = 7;
    static final int TRANSACTION_pinpadGetSerialNo = 8;
    static final int TRANSACTION_pinpadShowText = 9;
    static final int TRANSACTION_pinpadUpdateUserKey = 10;
    static final int TRANSACTION_pinpadUpdateMasterKey = 11;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IPinPad asInterface(IBinder binder)
    {
      // A null binder gives null, not a Proxy.
      if (binder == null) {
        return null;
      }
      // In the service's own process the Stub itself is returned, so output arrays are filled
      // directly in the caller's memory.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IPinPad))) {
        return (IPinPad)localInterface;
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
        // before readInt.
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
      case TRANSACTION_pinpadCalculateMac:
      {
        data.enforceInterface(DESCRIPTOR);
        // createByteArray gives a fresh copy of the caller's input, or null when the caller passed
        // null and -1 was written.
        byte[] _arg0 = data.createByteArray();
        int _arg1 = data.readInt();
        // mac's length is read after macFlag, matching Proxy's write order. A negative length
        // means the caller passed null; for an 8-byte mac buffer the implementation gets new
        // byte[8] to fill.
        int _arg2Length = data.readInt();
        byte[] _arg2 = (_arg2Length < 0) ? null : new byte[_arg2Length];
        int _result = pinpadCalculateMac(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        // The MAC bytes follow the result, the order in which Proxy reads them.
        reply.writeByteArray(_arg2);
        return true;
      }
      case TRANSACTION_pinpadCalculatePinBlock:
      {
        data.enforceInterface(DESCRIPTOR);
        // The order here is asciiPan bytes, pinBlock length, timeoutMs, flagSound. Swapping any
        // two reads would feed one value into another parameter.
        byte[] _arg0 = data.createByteArray();
        int _arg1Length = data.readInt();
        byte[] _arg1 = (_arg1Length < 0) ? null : new byte[_arg1Length];
        int _arg2 = data.readInt();
        int _arg3 = data.readInt();
        int _result = pinpadCalculatePinBlock(_arg0, _arg1, _arg2, _arg3);
        reply.writeNoException();
        reply.writeInt(_result);
        // Only pinBlock comes back. asciiPan is a local copy, and changes to it are not returned.
        reply.writeByteArray(_arg1);
        return true;
      }
      case TRANSACTION_pinpadEncryptString:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _arg1Length = data.readInt();
        // cipher is sized from the sent length, and a negative length gives null.
        byte[] _arg1 = (_arg1Length < 0) ? null : new byte[_arg1Length];
        int _result = pinpadEncryptString(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg1);
        return true;
      }
      case TRANSACTION_pinpadSelectKey:
      {
        data.enforceInterface(DESCRIPTOR);
        // Four ints read in the order Proxy wrote them: keyType, masterKeyId, userKeyId,
        // algorithm.
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        int _arg2 = data.readInt();
        int _arg3 = data.readInt();
        int _result = pinpadSelectKey(_arg0, _arg1, _arg2, _arg3);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_pinpadSetPinLength:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        int _result = pinpadSetPinLength(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_pinpadGetSerialNo:
      {
        data.enforceInterface(DESCRIPTOR);
        // Only the size of the caller's serial buffer arrives. The array made here starts
        // zero-filled.
        int _arg0Length = data.readInt();
        byte[] _arg0 = (_arg0Length < 0) ? null : new byte[_arg0Length];
        int _result = pinpadGetSerialNo(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg0);
        return true;
      }
      case TRANSACTION_pinpadShowText:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // text may arrive as null when the caller passed null. It is not returned.
        byte[] _arg1 = data.createByteArray();
        int _arg2 = data.readInt();
        int _result = pinpadShowText(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_pinpadUpdateUserKey:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        // cipherKey is a copy made here, so the implementation's changes to it are not sent back.
        byte[] _arg2 = data.createByteArray();
        int _result = pinpadUpdateUserKey(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_pinpadUpdateMasterKey:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // oldKey is read before newKey, mirroring the Proxy's writes.
        byte[] _arg1 = data.createByteArray();
        byte[] _arg2 = data.createByteArray();
        int _result = pinpadUpdateMasterKey(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      }
      // Codes not listed fall to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IPinPad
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
          // Rethrows any exception the service reported, before the result is read.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally
        {
          // The finally block returns both parcels to the pool even when transact throws.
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

      public int pinpadCalculateMac(byte[] data, int macFlag, byte[] mac)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // data is written whole, while mac is written only as its length, -1 for null.
          _data.writeByteArray(data);
          _data.writeInt(macFlag);
          _data.writeInt((mac == null) ? -1 : mac.length);
          mRemote.transact(TRANSACTION_pinpadCalculateMac, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Copies the MAC bytes into the caller's buffer. readByteArray needs the returned length
          // to equal mac.length, which holds because the stub sized its array from the length sent
          // above.
          _reply.readByteArray(mac);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int pinpadCalculatePinBlock(byte[] asciiPan, byte[] pinBlock, int timeoutMs, int flagSound)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(asciiPan);
          // pinBlock's contents stay here; the service gets only its length, between asciiPan and
          // timeoutMs.
          _data.writeInt((pinBlock == null) ? -1 : pinBlock.length);
          _data.writeInt(timeoutMs);
          _data.writeInt(flagSound);
          mRemote.transact(TRANSACTION_pinpadCalculatePinBlock, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Fills the caller's pinBlock from the reply after the result int.
          _reply.readByteArray(pinBlock);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int pinpadEncryptString(byte[] plain, byte[] cipher)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(plain);
          // Only cipher's length travels, -1 for null.
          _data.writeInt((cipher == null) ? -1 : cipher.length);
          mRemote.transact(TRANSACTION_pinpadEncryptString, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Copies the service's cipher bytes into the caller's array.
          _reply.readByteArray(cipher);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int pinpadSelectKey(int keyType, int masterKeyId, int userKeyId, int algorithm)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The four ints are written in the order the stub reads them; reordering here without
          // the stub misroutes key ids.
          _data.writeInt(keyType);
          _data.writeInt(masterKeyId);
          _data.writeInt(userKeyId);
          _data.writeInt(algorithm);
          mRemote.transact(TRANSACTION_pinpadSelectKey, _data, _reply, 0);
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

      public int pinpadSetPinLength(int length, int flag)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(length);
          _data.writeInt(flag);
          mRemote.transact(TRANSACTION_pinpadSetPinLength, _data, _reply, 0);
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

      public int pinpadGetSerialNo(byte[] buffer)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The serial buffer is sent as its length only.
          _data.writeInt((buffer == null) ? -1 : buffer.length);
          mRemote.transact(TRANSACTION_pinpadGetSerialNo, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // The serial bytes the service wrote land in the caller's buffer.
          _reply.readByteArray(buffer);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int pinpadShowText(int line, byte[] text, int flagSound)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(line);
          // A null text is written as length -1 and read back as null by createByteArray.
          // flagSound follows it.
          _data.writeByteArray(text);
          _data.writeInt(flagSound);
          mRemote.transact(TRANSACTION_pinpadShowText, _data, _reply, 0);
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

      public int pinpadUpdateUserKey(int masterKeyId, int userKeyId, byte[] cipherKey)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(masterKeyId);
          _data.writeInt(userKeyId);
          // The key bytes are written last, after both ids.
          _data.writeByteArray(cipherKey);
          mRemote.transact(TRANSACTION_pinpadUpdateUserKey, _data, _reply, 0);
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

      public int pinpadUpdateMasterKey(int masterKeyId, byte[] oldKey, byte[] newKey)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(masterKeyId);
          // oldKey then newKey, the order the stub reads them.
          _data.writeByteArray(oldKey);
          _data.writeByteArray(newKey);
          mRemote.transact(TRANSACTION_pinpadUpdateMasterKey, _data, _reply, 0);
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
