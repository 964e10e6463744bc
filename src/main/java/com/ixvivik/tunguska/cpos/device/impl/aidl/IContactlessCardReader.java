/*
 * Binder contract for a contactless card reader in another process, with a Stub that service code
 * extends and a Proxy that clients call. Each Proxy method writes the interface token and its
 * arguments into a Parcel, sends them under a fixed transaction code, then reads an exception
 * marker, an int result and any output arrays. Stub.onTransact reads the same fields in the same
 * order, calls the service's implementation and writes the reply. Arrays that carry results go out
 * as lengths only and come back filled.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Contactless reader service. A found card is announced through the listener given to open.
 * Written in the form the aidl tool generates; transaction codes follow the declaration order.
 */
public interface IContactlessCardReader
  extends IInterface
{
  /**
   * The listener crosses as a binder, so the service can call back into the client's listener
   * object; a null listener arrives as null.
   */
  public abstract int open(IContactlessCardReaderListener listener)
    throws RemoteException;
  
  public abstract int close()
    throws RemoteException;
  
  public abstract int searchTargetBegin(int cardMode, int searchAll, int timeoutMs)
    throws RemoteException;
  
  public abstract int searchTargetEnd()
    throws RemoteException;
  
  /**
   * atr is output only: the Proxy sends just its length, the service fills a new array of that
   * length, and those bytes are copied back into the caller's array, so anything the caller put in
   * it is not sent.
   */
  public abstract int attachTarget(byte[] atr)
    throws RemoteException;
  
  public abstract int detachTarget()
    throws RemoteException;
  
  /**
   * apdu is sent in full; response is output only and travels the same way as the atr array of
   * attachTarget.
   */
  public abstract int transmit(byte[] apdu, byte[] response)
    throws RemoteException;
  
  public abstract int sendControlCommand(int commandId, byte[] data)
    throws RemoteException;
  
  /**
   * Both arrays are output only; the caller sizes them and the service's values are copied back
   * into them.
   */
  public abstract int getCardtype(int[] hasMoreCards, int[] cardType)
    throws RemoteException;
  
  public abstract int verifyPinMifare(int sector, int keyType, byte[] key)
    throws RemoteException;
  
  public abstract int readMifare(int sector, int block, byte[] data)
    throws RemoteException;
  
  public abstract int writeMifare(int sector, int block, byte[] data)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IContactlessCardReader
  {
    /**
     * Interface token written at the head of every request and checked by the Stub; it must be
     * identical on the client and service side.
     */
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReader";
    /**
     * Code values are part of the wire contract, and 1 is Binder's first user code; inserting or
     * renumbering a method shifts what the other side runs for a given number.
     */
    static final int TRANSACTION_open = 1;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_searchTargetBegin = 3;
    static final int TRANSACTION_searchTargetEnd = 4;
    static final int TRANSACTION_attachTarget = 5;
    static final int TRANSACTION_detachTarget = 6;
    static final int TRANSACTION_transmit = 7;
    static final int TRANSACTION_sendControlCommand = 8;
    static final int TRANSACTION_getCardtype = 9;
    static final int TRANSACTION_verifyPinMifare = 10;
    static final int TRANSACTION_readMifare = 11;
    static final int TRANSACTION_writeMifare = 12;

    public Stub()
    {
      // Registers this object under DESCRIPTOR so that asInterface in the same process finds it
      // through queryLocalInterface and skips the Parcel round trip.
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Turns a binder from a service connection into a callable reader: null stays null, a binder
     * owned by this process yields the Stub itself, any other is wrapped in a new Proxy.
     */
    public static IContactlessCardReader asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IContactlessCardReader))) {
        return (IContactlessCardReader)localInterface;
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
      // Answers Binder's standard query for the interface name with DESCRIPTOR.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_open:
      {
        // enforceInterface reads the token the Proxy wrote and throws a SecurityException when it
        // is not DESCRIPTOR, so a request meant for another interface never reaches the
        // implementation.
        data.enforceInterface(DESCRIPTOR);
        IContactlessCardReaderListener _arg0 = IContactlessCardReaderListener.Stub.asInterface(data.readStrongBinder());
        int _result = open(_arg0);
        // The no-exception marker goes before the result because the Proxy calls readException
        // first and only then readInt.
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
      case TRANSACTION_searchTargetBegin:
      {
        data.enforceInterface(DESCRIPTOR);
        // The three ints are read in the order the Proxy wrote them: cardMode, searchAll,
        // timeoutMs.
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        int _arg2 = data.readInt();
        int _result = searchTargetBegin(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_searchTargetEnd:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = searchTargetEnd();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_attachTarget:
      {
        data.enforceInterface(DESCRIPTOR);
        // Only a length arrives: a negative one, sent for a null array, gives the implementation
        // null; otherwise it gets a zero-filled array of that size, so 32 in means a 32-byte
        // buffer to fill.
        int _arg0Length = data.readInt();
        byte[] _arg0 = (_arg0Length < 0) ? null : new byte[_arg0Length];
        int _result = attachTarget(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        // The filled array is written after the result, matching the Proxy, which reads the int
        // and then the array.
        reply.writeByteArray(_arg0);
        return true;
      }
      case TRANSACTION_detachTarget:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = detachTarget();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_transmit:
      {
        data.enforceInterface(DESCRIPTOR);
        // createByteArray rebuilds the sent apdu, null included, while the response buffer is made
        // from its length alone.
        byte[] _arg0 = data.createByteArray();
        int _arg1Length = data.readInt();
        byte[] _arg1 = (_arg1Length < 0) ? null : new byte[_arg1Length];
        int _result = transmit(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg1);
        return true;
      }
      case TRANSACTION_sendControlCommand:
      {
        data.enforceInterface(DESCRIPTOR);
        // commandId, then the whole data array, in the Proxy's write order; nothing but the int
        // comes back.
        int _arg0 = data.readInt();
        byte[] _arg1 = data.createByteArray();
        int _result = sendControlCommand(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_getCardtype:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0Length = data.readInt();
        // The same length-only scheme for int arrays: each is allocated here, filled by
        // getCardtype and written back in argument order.
        int[] _arg0 = (_arg0Length < 0) ? null : new int[_arg0Length];
        int _arg1Length = data.readInt();
        int[] _arg1 = (_arg1Length < 0) ? null : new int[_arg1Length];
        int _result = getCardtype(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeIntArray(_arg0);
        reply.writeIntArray(_arg1);
        return true;
      }
      case TRANSACTION_verifyPinMifare:
      {
        data.enforceInterface(DESCRIPTOR);
        // Sector and key type come first, then the full key bytes; the key is sent, not returned.
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        byte[] _arg2 = data.createByteArray();
        int _result = verifyPinMifare(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_readMifare:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        // The read buffer is sized by the caller's length and sent back after the result.
        int _arg2Length = data.readInt();
        byte[] _arg2 = (_arg2Length < 0) ? null : new byte[_arg2Length];
        int _result = readMifare(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg2);
        return true;
      }
      case TRANSACTION_writeMifare:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        byte[] _arg2 = data.createByteArray();
        int _result = writeMifare(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      }
      // Codes not handled above go to Binder's own handling, which returns false for codes it does
      // not know.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IContactlessCardReader
    {
      /**
       * Binder of the remote service; every call in this Proxy goes through its transact.
       */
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

      public int open(IContactlessCardReaderListener listener)
        throws RemoteException
      {
        // Parcels come from a shared pool and are returned in the finally block even when transact
        // or readException throws, so a failed call does not leak them.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is written as a null binder, which the Stub turns back into null.
          _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
          // Flags 0 makes this a two-way call: the thread blocks until the service has replied.
          mRemote.transact(TRANSACTION_open, _data, _reply, 0);
          // readException rethrows an exception the service side wrote into the reply instead of
          // the no-exception marker; only after that is the result read.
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

      public int searchTargetBegin(int cardMode, int searchAll, int timeoutMs)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          // The three ints are written in the order the Stub reads them, so swapping two here
          // would hand the service the wrong values.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(cardMode);
          _data.writeInt(searchAll);
          _data.writeInt(timeoutMs);
          mRemote.transact(TRANSACTION_searchTargetBegin, _data, _reply, 0);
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

      public int searchTargetEnd()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_searchTargetEnd, _data, _reply, 0);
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

      public int attachTarget(byte[] atr)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // -1 encodes a null atr; otherwise only the length is sent so the service can size its
          // buffer.
          _data.writeInt((atr == null) ? -1 : atr.length);
          mRemote.transact(TRANSACTION_attachTarget, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Copies the returned bytes into the caller's atr; Parcel throws a RuntimeException if
          // the returned length differs from atr.length.
          _reply.readByteArray(atr);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int detachTarget()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_detachTarget, _data, _reply, 0);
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

      public int transmit(byte[] apdu, byte[] response)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(apdu);
          // Only response's length goes over; on return it holds the bytes of the service's array
          // of the same size.
          _data.writeInt((response == null) ? -1 : response.length);
          mRemote.transact(TRANSACTION_transmit, _data, _reply, 0);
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

      public int sendControlCommand(int commandId, byte[] data)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The command id precedes the data bytes, as the Stub expects.
          _data.writeInt(commandId);
          _data.writeByteArray(data);
          mRemote.transact(TRANSACTION_sendControlCommand, _data, _reply, 0);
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

      public int getCardtype(int[] hasMoreCards, int[] cardType)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // -1 marks a null array for each of the two outputs; the order matches the two readInt
          // calls in the Stub.
          _data.writeInt((hasMoreCards == null) ? -1 : hasMoreCards.length);
          _data.writeInt((cardType == null) ? -1 : cardType.length);
          mRemote.transact(TRANSACTION_getCardtype, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // The arrays are read back in the order the Stub wrote them, hasMoreCards first.
          _reply.readIntArray(hasMoreCards);
          _reply.readIntArray(cardType);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int verifyPinMifare(int sector, int keyType, byte[] key)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(sector);
          _data.writeInt(keyType);
          _data.writeByteArray(key);
          mRemote.transact(TRANSACTION_verifyPinMifare, _data, _reply, 0);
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

      public int readMifare(int sector, int block, byte[] data)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(sector);
          _data.writeInt(block);
          // data is output only here, unlike writeMifare, where the whole array is sent and
          // nothing but the result comes back.
          _data.writeInt((data == null) ? -1 : data.length);
          mRemote.transact(TRANSACTION_readMifare, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          _reply.readByteArray(data);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int writeMifare(int sector, int block, byte[] data)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(sector);
          _data.writeInt(block);
          // The block contents go over in full and are rebuilt with createByteArray on the far
          // side; the reply holds only the int result.
          _data.writeByteArray(data);
          mRemote.transact(TRANSACTION_writeMifare, _data, _reply, 0);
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
