/*
 * Defines a binder callback for contactless card reader notifications: the caller passes an int
 * event and a byte payload and gets an int back. Stub runs in the process that implements the
 * callback. It unpacks the event and payload from the incoming parcel, calls contactlessCardNotify
 * and writes the int result into the reply. Proxy does the reverse on the calling side.
 * asInterface picks between the local object and a Proxy, so callers use the same interface either
 * way, but both ends must agree on transaction code 1 and on the field order in the parcel.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContactlessCardReaderListener
  extends IInterface
{
  public abstract int contactlessCardNotify(int event, byte[] payload)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IContactlessCardReaderListener
  {
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReaderListener";
    /**
     * Proxy sends this code and onTransact matches it, so both processes must be built with the
     * same number.
     */
    static final int TRANSACTION_contactlessCardNotify = 1;
    
    public Stub()
    {
      // Registers this object under the descriptor, so queryLocalInterface on this binder in the
      // same process returns it directly and no parceling happens.
      attachInterface(this, "com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReaderListener");
    }
    
    public static IContactlessCardReaderListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // Returns non-null only when the binder belongs to this process and was attached under this
      // descriptor; a binder from another process gives null and is wrapped in a Proxy.
      IInterface localInterface = binder.queryLocalInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReaderListener");
      if (localInterface != null)
      {
        if ((localInterface instanceof IContactlessCardReaderListener)) {
          return (IContactlessCardReaderListener)localInterface;
        }
        return new Proxy(binder);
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
      // 1598968902 is the interface descriptor query transaction
      if (code != INTERFACE_TRANSACTION)
      {
        // Unknown codes go to Binder's default handling, which reports them as not handled.
        if (code != TRANSACTION_contactlessCardNotify) {
          return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException if the token the proxy wrote does not match this descriptor,
        // rejecting a parcel meant for another interface.
        data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReaderListener");
        // Arguments are read in the order the proxy writes them, the int first and then the byte
        // array; a null array sent by the proxy arrives as null.
        int result = contactlessCardNotify(data.readInt(), data.createByteArray());
        // The no-exception marker must come before the result, because the proxy calls
        // readException before readInt.
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      reply.writeString("com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReaderListener");
      return true;
    }
    
    private static class Proxy
      implements IContactlessCardReaderListener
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
      
      public int contactlessCardNotify(int event, byte[] payload)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReaderListener");
          request.writeInt(event);
          request.writeByteArray(payload);
          // Flags 0 makes this a blocking two-way call: the thread waits until the remote
          // onTransact has returned.
          mRemote.transact(TRANSACTION_contactlessCardNotify, request, response, 0);
          // Rethrows an exception that the remote side reported in the reply, before any result is
          // read.
          response.readException();
          return response.readInt();
        }
        finally
        {
          // Both parcels go back to the pool whether the call returns or throws, so neither may be
          // used after this point.
          response.recycle();
          request.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReaderListener";
      }
    }
  }
}
