/*
 * Defines a callback for smart card reader notifications: the caller passes two ints, card and
 * event, and gets an int back from the listener. Stub reads the two ints in order, calls
 * smartCardNotify and writes the result. Proxy writes the same two ints and reads the result back.
 * Both ints share a type, so writing or reading them in swapped order would not fail but would
 * silently exchange their values.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmartCardReaderListener
  extends IInterface
{
  public abstract int smartCardNotify(int card, int event)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ISmartCardReaderListener
  {
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReaderListener";
    /**
     * Sent by Proxy and matched by onTransact, so the number must agree between the two processes.
     */
    static final int TRANSACTION_smartCardNotify = 1;
    
    public Stub()
    {
      // Registering under the descriptor lets asInterface return this object directly inside its
      // own process.
      attachInterface(this, "com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReaderListener");
    }
    
    public static ISmartCardReaderListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // A null result means the binder is remote and calls must be parceled through a Proxy.
      IInterface localInterface = binder.queryLocalInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReaderListener");
      if (localInterface != null)
      {
        if ((localInterface instanceof ISmartCardReaderListener)) {
          return (ISmartCardReaderListener)localInterface;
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
        if (code != TRANSACTION_smartCardNotify) {
          return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the token is not this descriptor, before any int is read.
        data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReaderListener");
        // Java evaluates arguments left to right, so the first readInt becomes card and the second
        // becomes event, matching the proxy's write order.
        int result = smartCardNotify(data.readInt(), data.readInt());
        reply.writeNoException();
        // Written after the marker, because the proxy runs readException before readInt.
        reply.writeInt(result);
        return true;
      }
      reply.writeString("com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReaderListener");
      return true;
    }
    
    private static class Proxy
      implements ISmartCardReaderListener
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
        return "com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReaderListener";
      }
      
      public int smartCardNotify(int card, int event)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReaderListener");
          // Card is written first and event second; onTransact reads them in that same order.
          request.writeInt(card);
          request.writeInt(event);
          // Flags 0 makes the caller wait for the listener's result.
          mRemote.transact(TRANSACTION_smartCardNotify, request, response, 0);
          response.readException();
          return response.readInt();
        }
        finally
        {
          // Both parcels return to the pool in finally, whether the call succeeds or throws.
          response.recycle();
          request.recycle();
        }
      }
    }
  }
}
