/*
 * Binder contract for an EMV kernel service in another process, made of a Stub that the service
 * extends and a Proxy that client code reaches through asInterface. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends them under that method's transaction code
 * and waits for a reply carrying an exception marker, then an int or String result and any output
 * array. Stub.onTransact reads the same fields in the same order and calls the implementation.
 * Three methods return nothing, so their reply holds only the marker; output arrays travel as
 * lengths only and come back filled.
 */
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
  /**
   * The listener is passed as a binder so the kernel can call back into the client; this call
   * returns no value, so a failure shows only as a thrown exception.
   */
  public abstract void initialize(IEmvKernelListener listener)
    throws RemoteException;
  
  public abstract int close()
    throws RemoteException;
  
  public abstract int openReaders(int mode)
    throws RemoteException;
  
  /**
   * closeReader returns nothing, unlike openReaders, so the caller gets no status back from it.
   */
  public abstract void closeReader(int mode)
    throws RemoteException;
  
  public abstract int getCardType()
    throws RemoteException;
  
  /**
   * atr is output only: its length is sent, its contents are not, and the service's bytes are
   * copied back into it.
   */
  public abstract int getCardATR(byte[] atr)
    throws RemoteException;
  
  /**
   * send goes over whole; recv is output only and sized by the caller.
   */
  public abstract int transmit(byte[] send, byte[] recv)
    throws RemoteException;
  
  public abstract int isTagPresent(int tag)
    throws RemoteException;
  
  /**
   * value is output only and sized by the caller; the int tag is passed unchanged.
   */
  public abstract int getTagData(int tag, byte[] value)
    throws RemoteException;
  
  /**
   * count is sent as its own int next to the whole tags array; value is output only.
   */
  public abstract int getTagListData(int[] tags, int count, byte[] value)
    throws RemoteException;
  
  public abstract int setTagData(int tag, byte[] value)
    throws RemoteException;
  
  public abstract int preprocessQPBOC()
    throws RemoteException;
  
  /**
   * transInitialize also returns nothing, so only an exception can report trouble.
   */
  public abstract void transInitialize()
    throws RemoteException;
  
  /**
   * The String result may be null, since the reply carries whatever the service wrote with
   * writeString.
   */
  public abstract String getVersionString()
    throws RemoteException;
  
  public abstract int setTransAmount(byte[] amount)
    throws RemoteException;
  
  public abstract int setOtherAmount(byte[] amount)
    throws RemoteException;
  
  /**
   * The type is a single byte on the wire, written with writeByte and read with readByte.
   */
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
  
  /**
   * getCardRecord and getCardCandidateList take output-only buffers, while
   * setCardCandidateListResult below takes just an int.
   */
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
  
  /**
   * respCode and script are both sent whole, each as its own byte array after the approved int.
   */
  public abstract int setOnlineResult(int approved, byte[] respCode, byte[] script)
    throws RemoteException;
  
  /**
   * Each clear method sends no argument; each add method and setTerminalParam send one whole byte
   * array and get an int back.
   */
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
    /**
     * Token at the head of every request; the Stub rejects requests whose token differs, so the
     * client must carry exactly this string.
     */
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernel";
    /**
     * Code values are part of the wire contract, starting at Binder's first user code; inserting a
     * method in the middle shifts every later code, so client and service must agree on the whole
     * list.
     */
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
      // Registering under DESCRIPTOR lets a caller in the same process get this object back from
      // asInterface directly.
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Returns null for a null binder, the local Stub when the binder lives in this process, and
     * otherwise a new Proxy on each call.
     */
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
      // Answers Binder's request for the interface name with DESCRIPTOR.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_initialize:
      {
        // enforceInterface throws a SecurityException if the token is not DESCRIPTOR; every case
        // below starts with the same check.
        data.enforceInterface(DESCRIPTOR);
        // The binder read here stands for the client's listener; asInterface wraps it in a
        // listener Proxy, or gives null when none was sent.
        IEmvKernelListener _arg0 = IEmvKernelListener.Stub.asInterface(data.readStrongBinder());
        initialize(_arg0);
        // Only the no-exception marker is written, matching the Proxy, which reads nothing after
        // readException.
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_close:
      {
        data.enforceInterface(DESCRIPTOR);
        // The marker comes first and the result second, the order the Proxy reads them.
        int _result = close();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_openReaders:
      {
        data.enforceInterface(DESCRIPTOR);
        // The mode read here is passed to openReaders unchanged and its int result returned.
        int _arg0 = data.readInt();
        int _result = openReaders(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_closeReader:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // closeReader's void result leaves nothing but the marker for the reply.
        closeReader(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getCardType:
      {
        data.enforceInterface(DESCRIPTOR);
        // getCardType takes no argument; the reply is just the marker and its int.
        int _result = getCardType();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_getCardATR:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0Length = data.readInt();
        // A negative length means the caller passed null; otherwise a zeroed array of that length,
        // for example 64 bytes for a 64-byte caller buffer, is handed to getCardATR to fill.
        byte[] _arg0 = (_arg0Length < 0) ? null : new byte[_arg0Length];
        int _result = getCardATR(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        // The array goes back after the int result, the order in which the Proxy reads them.
        reply.writeByteArray(_arg0);
        return true;
      }
      case TRANSACTION_transmit:
      {
        data.enforceInterface(DESCRIPTOR);
        // createByteArray rebuilds send exactly as the Proxy wrote it, null included; recv is
        // built from its length only.
        byte[] _arg0 = data.createByteArray();
        int _arg1Length = data.readInt();
        byte[] _arg1 = (_arg1Length < 0) ? null : new byte[_arg1Length];
        int _result = transmit(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg1);
        return true;
      }
      case TRANSACTION_isTagPresent:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // Only the tag arrives, and the implementation's int is returned as is.
        int _result = isTagPresent(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_getTagData:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // The value buffer is sized by the length the Proxy sent and written back after the
        // result.
        int _arg1Length = data.readInt();
        byte[] _arg1 = (_arg1Length < 0) ? null : new byte[_arg1Length];
        int _result = getTagData(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg1);
        return true;
      }
      case TRANSACTION_getTagListData:
      {
        data.enforceInterface(DESCRIPTOR);
        // tags comes as a whole int array; count is read separately and passed through.
        int[] _arg0 = data.createIntArray();
        int _arg1 = data.readInt();
        int _arg2Length = data.readInt();
        // Output buffer for the tag values, sized by the caller and returned after the result.
        byte[] _arg2 = (_arg2Length < 0) ? null : new byte[_arg2Length];
        int _result = getTagListData(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg2);
        return true;
      }
      case TRANSACTION_setTagData:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // Here value is input: the whole array is rebuilt and only an int goes back.
        byte[] _arg1 = data.createByteArray();
        int _result = setTagData(_arg0, _arg1);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_preprocessQPBOC:
      {
        data.enforceInterface(DESCRIPTOR);
        // preprocessQPBOC has no arguments, so only the token precedes the call.
        int _result = preprocessQPBOC();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_transInitialize:
      {
        data.enforceInterface(DESCRIPTOR);
        // No result follows the marker for this void method.
        transInitialize();
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getVersionString:
      {
        data.enforceInterface(DESCRIPTOR);
        // writeString puts the version text, or null, after the marker.
        String _result = getVersionString();
        reply.writeNoException();
        reply.writeString(_result);
        return true;
      }
      case TRANSACTION_setTransAmount:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        // The amount bytes are passed through unchanged; their layout is up to the caller and the
        // service.
        int _result = setTransAmount(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_setOtherAmount:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _result = setOtherAmount(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_setTransType:
      {
        data.enforceInterface(DESCRIPTOR);
        // readByte mirrors the Proxy's writeByte for the transaction type.
        byte _arg0 = data.readByte();
        int _result = setTransType(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_setKernelType:
      {
        data.enforceInterface(DESCRIPTOR);
        // The kernel type arrives as one byte, the same way as the transaction type above.
        byte _arg0 = data.readByte();
        int _result = setKernelType(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_processNext:
      {
        data.enforceInterface(DESCRIPTOR);
        // processNext carries no arguments; each call hands back the implementation's int.
        int _result = processNext();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_isNeedAdvice:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = isNeedAdvice();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_isNeedSignature:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = isNeedSignature();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_setForceOnline:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // enable is an int on the wire and reaches the implementation unchanged.
        int _result = setForceOnline(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_getCardRecord:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0Length = data.readInt();
        // Same length-only buffer as getCardATR: a zero-filled array sized by the caller's length,
        // filled by the implementation and sent back.
        byte[] _arg0 = (_arg0Length < 0) ? null : new byte[_arg0Length];
        int _result = getCardRecord(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg0);
        return true;
      }
      case TRANSACTION_getCardCandidateList:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0Length = data.readInt();
        byte[] _arg0 = (_arg0Length < 0) ? null : new byte[_arg0Length];
        // The candidate list buffer follows the same length-only scheme as the card record.
        int _result = getCardCandidateList(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        reply.writeByteArray(_arg0);
        return true;
      }
      case TRANSACTION_setCardCandidateListResult:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // The chosen index arrives as a plain int; no range check happens in this class.
        int _result = setCardCandidateListResult(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_setIdCheckResult:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // The three setters from here on each read one int and return one int.
        int _result = setIdCheckResult(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_setOnlinePinEntered:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = setOnlinePinEntered(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_setPinByPassConfirmed:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _result = setPinByPassConfirmed(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_setOnlineResult:
      {
        data.enforceInterface(DESCRIPTOR);
        // The approved int, then respCode, then script are read in the Proxy's write order;
        // changing the order on one side alone mixes up the fields.
        int _arg0 = data.readInt();
        byte[] _arg1 = data.createByteArray();
        byte[] _arg2 = data.createByteArray();
        int _result = setOnlineResult(_arg0, _arg1, _arg2);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_clearAidParam:
      {
        data.enforceInterface(DESCRIPTOR);
        // Clear calls carry nothing beyond the token.
        int _result = clearAidParam();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_addAidParam:
      {
        data.enforceInterface(DESCRIPTOR);
        // The parameter block is rebuilt whole, null included, and handed to addAidParam.
        byte[] _arg0 = data.createByteArray();
        int _result = addAidParam(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_clearCAPKParam:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = clearCAPKParam();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_addCAPKParam:
      {
        data.enforceInterface(DESCRIPTOR);
        // Same single-array form as addAidParam, for the CAPK list.
        byte[] _arg0 = data.createByteArray();
        int _result = addCAPKParam(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_setTerminalParam:
      {
        data.enforceInterface(DESCRIPTOR);
        // The terminal parameters arrive as one byte array, like the add calls.
        byte[] _arg0 = data.createByteArray();
        int _result = setTerminalParam(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_clearExceptionFile:
      {
        data.enforceInterface(DESCRIPTOR);
        // Clears the exception list; nothing but the token is read.
        int _result = clearExceptionFile();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_addExceptionFile:
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] _arg0 = data.createByteArray();
        int _result = addExceptionFile(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_clearRevokedCert:
      {
        data.enforceInterface(DESCRIPTOR);
        // Clears the revoked certificate list; nothing but the token is read.
        int _result = clearRevokedCert();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_addRevokedCert:
      {
        data.enforceInterface(DESCRIPTOR);
        // Last handled code; the certificate bytes are passed whole to addRevokedCert.
        byte[] _arg0 = data.createByteArray();
        int _result = addRevokedCert(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      }
      // Unknown codes go to Binder's default handling, which returns false for codes it does not
      // know.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IEmvKernel
    {
      /**
       * The service binder that every call in this Proxy sends its transaction through.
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
      
      /**
       * Reports DESCRIPTOR locally without a round trip.
       */
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public void initialize(IEmvKernelListener listener)
        throws RemoteException
      {
        // Both Parcels are pooled objects, returned in the finally block whether the call succeeds
        // or throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener goes as a null binder.
          _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
          // Flags 0: the call waits for the reply, even though initialize returns no value.
          mRemote.transact(TRANSACTION_initialize, _data, _reply, 0);
          // readException rethrows an exception reported by the service; with no result to read,
          // the call ends here.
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
          mRemote.transact(TRANSACTION_close, _data, _reply, 0);
          // The int is read only after readException has confirmed the service did not report an
          // exception.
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
          // mode is the only argument after the token.
          _data.writeInt(mode);
          mRemote.transact(TRANSACTION_openReaders, _data, _reply, 0);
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
          mRemote.transact(TRANSACTION_closeReader, _data, _reply, 0);
          // Nothing is read after readException because closeReader has no result.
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
          mRemote.transact(TRANSACTION_getCardType, _data, _reply, 0);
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
          // -1 stands for a null atr; otherwise only the length is sent so the service can size
          // its buffer.
          _data.writeInt((atr == null) ? -1 : atr.length);
          mRemote.transact(TRANSACTION_getCardATR, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Copies the returned bytes into atr; Parcel's readByteArray throws a RuntimeException
          // when the lengths differ.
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
          // send travels whole; recv below only by its length.
          _data.writeByteArray(send);
          _data.writeInt((recv == null) ? -1 : recv.length);
          mRemote.transact(TRANSACTION_transmit, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // recv is filled from the service's array of the same length.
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
          // Only the tag goes over; the int answer comes back as the result.
          _data.writeInt(tag);
          mRemote.transact(TRANSACTION_isTagPresent, _data, _reply, 0);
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
          // Only value's length is sent, so its old contents never reach the service.
          _data.writeInt((value == null) ? -1 : value.length);
          mRemote.transact(TRANSACTION_getTagData, _data, _reply, 0);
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
          // tags is written whole, then count, then the length of value, the order the Stub reads
          // them in.
          _data.writeIntArray(tags);
          _data.writeInt(count);
          _data.writeInt((value == null) ? -1 : value.length);
          mRemote.transact(TRANSACTION_getTagListData, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // The tag values land in value after the int result has been read.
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
          // The tag and the full value array are sent; nothing but the int result comes back.
          _data.writeByteArray(value);
          mRemote.transact(TRANSACTION_setTagData, _data, _reply, 0);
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
          // No arguments follow the token.
          mRemote.transact(TRANSACTION_preprocessQPBOC, _data, _reply, 0);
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
          mRemote.transact(TRANSACTION_transInitialize, _data, _reply, 0);
          // transInitialize reads only the exception marker.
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
          mRemote.transact(TRANSACTION_getVersionString, _data, _reply, 0);
          _reply.readException();
          // readString returns whatever the service wrote, which may be null.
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
          // The amount bytes are sent as given, with no conversion here.
          _data.writeByteArray(amount);
          mRemote.transact(TRANSACTION_setTransAmount, _data, _reply, 0);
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
          // The other amount travels the same way as the transaction amount.
          _data.writeByteArray(amount);
          mRemote.transact(TRANSACTION_setOtherAmount, _data, _reply, 0);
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
          // writeByte sends the single byte, read back on the other side with readByte.
          _data.writeByte(type);
          mRemote.transact(TRANSACTION_setTransType, _data, _reply, 0);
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
          // The kernel type is one byte, sent like the transaction type.
          _data.writeByte(type);
          mRemote.transact(TRANSACTION_setKernelType, _data, _reply, 0);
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
          // processNext sends nothing but the token; its int result comes straight from the
          // service.
          mRemote.transact(TRANSACTION_processNext, _data, _reply, 0);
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
          // The answer is an int, not a boolean, taken as the service wrote it.
          mRemote.transact(TRANSACTION_isNeedAdvice, _data, _reply, 0);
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
          // Like isNeedAdvice, the answer is a plain int.
          mRemote.transact(TRANSACTION_isNeedSignature, _data, _reply, 0);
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
          // enable is sent as an int, not a boolean, and passed to the service unchanged.
          _data.writeInt(enable);
          mRemote.transact(TRANSACTION_setForceOnline, _data, _reply, 0);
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
          // The record buffer goes as a length only, -1 for null.
          _data.writeInt((data == null) ? -1 : data.length);
          mRemote.transact(TRANSACTION_getCardRecord, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // The record bytes are copied into data after the result; the service's array has the
          // same length.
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
          // Same length-only buffer as getCardRecord.
          _data.writeInt((data == null) ? -1 : data.length);
          mRemote.transact(TRANSACTION_getCardCandidateList, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // The candidate list comes back into the caller's data array.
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
          // The index is sent as given; choosing a valid one is left to the caller.
          _data.writeInt(index);
          mRemote.transact(TRANSACTION_setCardCandidateListResult, _data, _reply, 0);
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
          // result is a plain int passed through to the service.
          _data.writeInt(result);
          mRemote.transact(TRANSACTION_setIdCheckResult, _data, _reply, 0);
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
          // entered is a plain int passed through to the service.
          _data.writeInt(entered);
          mRemote.transact(TRANSACTION_setOnlinePinEntered, _data, _reply, 0);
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
          // confirmed is a plain int passed through to the service.
          _data.writeInt(confirmed);
          mRemote.transact(TRANSACTION_setPinByPassConfirmed, _data, _reply, 0);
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
          // The approved int is written before the two arrays, the order the Stub reads them in.
          _data.writeInt(approved);
          _data.writeByteArray(respCode);
          _data.writeByteArray(script);
          mRemote.transact(TRANSACTION_setOnlineResult, _data, _reply, 0);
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
          // Only the token is sent; the service returns an int.
          mRemote.transact(TRANSACTION_clearAidParam, _data, _reply, 0);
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
          // The whole parameter block is sent; nothing comes back in it.
          _data.writeByteArray(param);
          mRemote.transact(TRANSACTION_addAidParam, _data, _reply, 0);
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
          // Only the token is sent for the CAPK clear.
          mRemote.transact(TRANSACTION_clearCAPKParam, _data, _reply, 0);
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
          // The whole CAPK block is sent, like the AID block.
          _data.writeByteArray(param);
          mRemote.transact(TRANSACTION_addCAPKParam, _data, _reply, 0);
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
          // Terminal parameters go as one byte array.
          _data.writeByteArray(param);
          mRemote.transact(TRANSACTION_setTerminalParam, _data, _reply, 0);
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
          // Only the token is sent for the exception list clear.
          mRemote.transact(TRANSACTION_clearExceptionFile, _data, _reply, 0);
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
          // The exception entry goes as one whole byte array.
          _data.writeByteArray(param);
          mRemote.transact(TRANSACTION_addExceptionFile, _data, _reply, 0);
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
          // Only the token is sent for the revoked certificate clear.
          mRemote.transact(TRANSACTION_clearRevokedCert, _data, _reply, 0);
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
          // Last of the add calls; like the others, the parameter block is sent whole and only an
          // int result returns.
          _data.writeByteArray(param);
          mRemote.transact(TRANSACTION_addRevokedCert, _data, _reply, 0);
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
