package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * EMV kernel service. Kernel and card events reach the listener given to initialize.
 * Written in the form the aidl tool generates; transaction codes follow the declaration order.
 */
public interface IEmvKernel
  extends IInterface
{
  public abstract void initialize(IEmvKernelListener listener)
    throws RemoteException;
  
  public abstract int close()
    throws RemoteException;
  
  public abstract int openReaders(int mode)
    throws RemoteException;
  
  public abstract void closeReader(int mode)
    throws RemoteException;
  
  public abstract int getCardType()
    throws RemoteException;
  
  public abstract int getCardATR(byte[] atr)
    throws RemoteException;
  
  public abstract int transmit(byte[] send, byte[] recv)
    throws RemoteException;
  
  public abstract int isTagPresent(int tag)
    throws RemoteException;
  
  public abstract int getTagData(int tag, byte[] value)
    throws RemoteException;
  
  public abstract int getTagListData(int[] tags, int count, byte[] value)
    throws RemoteException;
  
  public abstract int setTagData(int tag, byte[] value)
    throws RemoteException;
  
  public abstract int preprocessQPBOC()
    throws RemoteException;
  
  public abstract void transInitialize()
    throws RemoteException;
  
  public abstract String getVersionString()
    throws RemoteException;
  
  public abstract int setTransAmount(byte[] amount)
    throws RemoteException;
  
  public abstract int setOtherAmount(byte[] amount)
    throws RemoteException;
  
  public abstract int setTransType(byte type)
    throws RemoteException;
  
  public abstract int setKernelType(byte type)
    throws RemoteException;
  
  public abstract int processNext()
    throws RemoteException;
  
  public abstract int isNeedAdvice()
    throws RemoteException;
  
  public abstract int isNeedSignature()
    throws RemoteException;
  
  public abstract int setForceOnline(int enable)
    throws RemoteException;
  
  public abstract int getCardRecord(byte[] data)
    throws RemoteException;
  
  public abstract int getCardCandidateList(byte[] data)
    throws RemoteException;
  
  public abstract int setCardCandidateListResult(int index)
    throws RemoteException;
  
  public abstract int setIdCheckResult(int result)
    throws RemoteException;
  
  public abstract int setOnlinePinEntered(int entered)
    throws RemoteException;
  
  public abstract int setPinByPassConfirmed(int confirmed)
    throws RemoteException;
  
  public abstract int setOnlineResult(int approved, byte[] respCode, byte[] script)
    throws RemoteException;
  
  public abstract int clearAidParam()
    throws RemoteException;
  
  public abstract int addAidParam(byte[] param)
    throws RemoteException;
  
  public abstract int clearCAPKParam()
    throws RemoteException;
  
  public abstract int addCAPKParam(byte[] param)
    throws RemoteException;
  
  public abstract int setTerminalParam(byte[] param)
    throws RemoteException;
  
  public abstract int clearExceptionFile()
    throws RemoteException;
  
  public abstract int addExceptionFile(byte[] param)
    throws RemoteException;
  
  public abstract int clearRevokedCert()
    throws RemoteException;
  
  public abstract int addRevokedCert(byte[] param)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IEmvKernel
  {
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernel";
    static final int TRANSACTION_initialize = 1;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_openReaders = 3;
    static final int TRANSACTION_closeReader = 4;
    static final int TRANSACTION_getCardType = 5;
    static final int TRANSACTION_getCardATR = 6;
    static final int TRANSACTION_transmit = 7;
    static final int TRANSACTION_isTagPresent = 8;
    static final int TRANSACTION_getTagData = 9;
    static final int TRANSACTION_getTagListData = 10;
    static final int TRANSACTION_setTagData = 11;
    static final int TRANSACTION_preprocessQPBOC = 12;
    static final int TRANSACTION_transInitialize = 13;
    static final int TRANSACTION_getVersionString = 14;
    static final int TRANSACTION_setTransAmount = 15;
    static final int TRANSACTION_setOtherAmount = 16;
    static final int TRANSACTION_setTransType = 17;
    static final int TRANSACTION_setKernelType = 18;
    static final int TRANSACTION_processNext = 19;
    static final int TRANSACTION_isNeedAdvice = 20;
    static final int TRANSACTION_isNeedSignature = 21;
    static final int TRANSACTION_setForceOnline = 22;
    static final int TRANSACTION_getCardRecord = 23;
    static final int TRANSACTION_getCardCandidateList = 24;
    static final int TRANSACTION_setCardCandidateListResult = 25;
    static final int TRANSACTION_setIdCheckResult = 26;
    static final int TRANSACTION_setOnlinePinEntered = 27;
    static final int TRANSACTION_setPinByPassConfirmed = 28;
    static final int TRANSACTION_setOnlineResult = 29;
    static final int TRANSACTION_clearAidParam = 30;
    static final int TRANSACTION_addAidParam = 31;
    static final int TRANSACTION_clearCAPKParam = 32;
    static final int TRANSACTION_addCAPKParam = 33;
    static final int TRANSACTION_setTerminalParam = 34;
    static final int TRANSACTION_clearExceptionFile = 35;
    static final int TRANSACTION_addExceptionFile = 36;
    static final int TRANSACTION_clearRevokedCert = 37;
    static final int TRANSACTION_addRevokedCert = 38;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IEmvKernel asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IEmvKernel))) {
        return (IEmvKernel)localInterface;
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
      case 1598968902:
        reply.writeString(DESCRIPTOR);
        return true;
      case 1:
      {
        data.enforceInterface(DESCRIPTOR);
        IEmvKernelListener _arg0 = IEmvKernelListener.Stub.asInterface(data.readStrongBinder());
        initialize(_arg0);
        reply.writeNoException();
        return true;
      }
      case 2:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = close();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 3:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = openReaders(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 4:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        closeReader(_arg0);
        reply.writeNoException();
        return true;
      }
      case 5:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = getCardType();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 6:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0Length = data.readInt();
        byte[] _arg0 = (_arg0Length < 0) ? null : new byte[_arg0Length];
        int _result = getCardATR(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg0);
        return true;
      }
      case 7:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _arg1Length = data.readInt();
        byte[] _arg1 = (_arg1Length < 0) ? null : new byte[_arg1Length];
        int _result = transmit(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg1);
        return true;
      }
      case 8:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = isTagPresent(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 9:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _arg1Length = data.readInt();
        byte[] _arg1 = (_arg1Length < 0) ? null : new byte[_arg1Length];
        int _result = getTagData(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg1);
        return true;
      }
      case 10:
      {
        data.enforceInterface(DESCRIPTOR);
        int[] _arg0 = data.createIntArray();
        int _arg1 = data.readInt();
        int _arg2Length = data.readInt();
        byte[] _arg2 = (_arg2Length < 0) ? null : new byte[_arg2Length];
        int _result = getTagListData(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg2);
        return true;
      }
      case 11:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        byte[] _arg1 = data.createByteArray();
        int _result = setTagData(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 12:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = preprocessQPBOC();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 13:
      {
        data.enforceInterface(DESCRIPTOR);
        transInitialize();
        reply.writeNoException();
        return true;
      }
      case 14:
      {
        data.enforceInterface(DESCRIPTOR);
        String _result = getVersionString();
        reply.writeNoException();
        reply.writeString(_result);
        return true;
      }
      case 15:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _result = setTransAmount(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 16:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _result = setOtherAmount(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 17:
      {
        data.enforceInterface(DESCRIPTOR);
        byte _arg0 = data.readByte();
        int _result = setTransType(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 18:
      {
        data.enforceInterface(DESCRIPTOR);
        byte _arg0 = data.readByte();
        int _result = setKernelType(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 19:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = processNext();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 20:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = isNeedAdvice();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 21:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = isNeedSignature();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 22:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = setForceOnline(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 23:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0Length = data.readInt();
        byte[] _arg0 = (_arg0Length < 0) ? null : new byte[_arg0Length];
        int _result = getCardRecord(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg0);
        return true;
      }
      case 24:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0Length = data.readInt();
        byte[] _arg0 = (_arg0Length < 0) ? null : new byte[_arg0Length];
        int _result = getCardCandidateList(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg0);
        return true;
      }
      case 25:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = setCardCandidateListResult(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 26:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = setIdCheckResult(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 27:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = setOnlinePinEntered(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 28:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = setPinByPassConfirmed(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 29:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        byte[] _arg1 = data.createByteArray();
        byte[] _arg2 = data.createByteArray();
        int _result = setOnlineResult(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 30:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = clearAidParam();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 31:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _result = addAidParam(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 32:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = clearCAPKParam();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 33:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _result = addCAPKParam(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 34:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _result = setTerminalParam(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 35:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = clearExceptionFile();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 36:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _result = addExceptionFile(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 37:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = clearRevokedCert();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case 38:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _result = addRevokedCert(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IEmvKernel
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

      public void initialize(IEmvKernelListener listener)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
          mRemote.transact(1, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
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
          mRemote.transact(2, _data, _reply, 0);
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

      public int openReaders(int mode)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(mode);
          mRemote.transact(3, _data, _reply, 0);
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

      public void closeReader(int mode)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(mode);
          mRemote.transact(4, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int getCardType()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(5, _data, _reply, 0);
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

      public int getCardATR(byte[] atr)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt((atr == null) ? -1 : atr.length);
          mRemote.transact(6, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          _reply.readByteArray(atr);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int transmit(byte[] send, byte[] recv)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(send);
          _data.writeInt((recv == null) ? -1 : recv.length);
          mRemote.transact(7, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          _reply.readByteArray(recv);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int isTagPresent(int tag)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(tag);
          mRemote.transact(8, _data, _reply, 0);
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

      public int getTagData(int tag, byte[] value)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(tag);
          _data.writeInt((value == null) ? -1 : value.length);
          mRemote.transact(9, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          _reply.readByteArray(value);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int getTagListData(int[] tags, int count, byte[] value)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeIntArray(tags);
          _data.writeInt(count);
          _data.writeInt((value == null) ? -1 : value.length);
          mRemote.transact(10, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          _reply.readByteArray(value);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int setTagData(int tag, byte[] value)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(tag);
          _data.writeByteArray(value);
          mRemote.transact(11, _data, _reply, 0);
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

      public int preprocessQPBOC()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(12, _data, _reply, 0);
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

      public void transInitialize()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(13, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public String getVersionString()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(14, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int setTransAmount(byte[] amount)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(amount);
          mRemote.transact(15, _data, _reply, 0);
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

      public int setOtherAmount(byte[] amount)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(amount);
          mRemote.transact(16, _data, _reply, 0);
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

      public int setTransType(byte type)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByte(type);
          mRemote.transact(17, _data, _reply, 0);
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

      public int setKernelType(byte type)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByte(type);
          mRemote.transact(18, _data, _reply, 0);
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

      public int processNext()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(19, _data, _reply, 0);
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

      public int isNeedAdvice()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(20, _data, _reply, 0);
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

      public int isNeedSignature()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(21, _data, _reply, 0);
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

      public int setForceOnline(int enable)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(enable);
          mRemote.transact(22, _data, _reply, 0);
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

      public int getCardRecord(byte[] data)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt((data == null) ? -1 : data.length);
          mRemote.transact(23, _data, _reply, 0);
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

      public int getCardCandidateList(byte[] data)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt((data == null) ? -1 : data.length);
          mRemote.transact(24, _data, _reply, 0);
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

      public int setCardCandidateListResult(int index)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(index);
          mRemote.transact(25, _data, _reply, 0);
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

      public int setIdCheckResult(int result)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(result);
          mRemote.transact(26, _data, _reply, 0);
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

      public int setOnlinePinEntered(int entered)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(entered);
          mRemote.transact(27, _data, _reply, 0);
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

      public int setPinByPassConfirmed(int confirmed)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(confirmed);
          mRemote.transact(28, _data, _reply, 0);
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

      public int setOnlineResult(int approved, byte[] respCode, byte[] script)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(approved);
          _data.writeByteArray(respCode);
          _data.writeByteArray(script);
          mRemote.transact(29, _data, _reply, 0);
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

      public int clearAidParam()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(30, _data, _reply, 0);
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

      public int addAidParam(byte[] param)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(param);
          mRemote.transact(31, _data, _reply, 0);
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

      public int clearCAPKParam()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(32, _data, _reply, 0);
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

      public int addCAPKParam(byte[] param)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(param);
          mRemote.transact(33, _data, _reply, 0);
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

      public int setTerminalParam(byte[] param)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(param);
          mRemote.transact(34, _data, _reply, 0);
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

      public int clearExceptionFile()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(35, _data, _reply, 0);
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

      public int addExceptionFile(byte[] param)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(param);
          mRemote.transact(36, _data, _reply, 0);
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

      public int clearRevokedCert()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(37, _data, _reply, 0);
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

      public int addRevokedCert(byte[] param)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(param);
          mRemote.transact(38, _data, _reply, 0);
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
