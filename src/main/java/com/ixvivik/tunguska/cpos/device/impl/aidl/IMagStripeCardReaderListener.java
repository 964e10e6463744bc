/*
 * Defines a callback that signals a magnetic stripe card event with no arguments and returns an
 * int from the listener. Stub receives transaction code 1, calls magStripeCardNotify and writes
 * the result after the no-exception marker. Proxy sends only the interface token and reads back
 * that int, so both sides must keep this layout. asInterface returns the local object when caller
 * and listener share a process.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMagStripeCardReaderListener
  extends IInterface
{
  public abstract int magStripeCardNotify()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IMagStripeCardReaderListener
  {
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IMagStripeCardReaderListener";
    /**
     * This is the only code the Stub accepts besides the descriptor query.
     */
    static final int TRANSACTION_magStripeCardNotify = 1;
    
    public Stub()
    {
      // Attaching under the descriptor is what lets asInterface skip the Proxy inside one process.
      attachInterface(this, "com.ixvivik.tunguska.cpos.device.impl.aidl.IMagStripeCardReaderListener");
    }
    
    public static IMagStripeCardReaderListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // Non-null only for a binder attached under this descriptor in this process.
      IInterface localInterface = binder.queryLocalInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IMagStripeCardReaderListener");
      if (localInterface != null)
      {
        if ((localInterface instanceof IMagStripeCardReaderListener)) {
          return (IMagStripeCardReaderListener)localInterface;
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
        if (code != TRANSACTION_magStripeCardNotify) {
          return super.onTransact(code, data, reply, flags);
        }
        // Rejects the parcel with SecurityException if its token does not match, although no
        // arguments follow.
        data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IMagStripeCardReaderListener");
        // The int result is the only data the reply carries besides the exception marker.
        int result = magStripeCardNotify();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      reply.writeString("com.ixvivik.tunguska.cpos.device.impl.aidl.IMagStripeCardReaderListener");
      return true;
    }
    
    private static class Proxy
      implements IMagStripeCardReaderListener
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
        return "com.ixvivik.tunguska.cpos.device.impl.aidl.IMagStripeCardReaderListener";
      }
      
      public int magStripeCardNotify()
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IMagStripeCardReaderListener");
          // Flags 0 blocks the caller until the listener's magStripeCardNotify has returned.
          mRemote.transact(TRANSACTION_magStripeCardNotify, request, response, 0);
          response.readException();
          // Read after readException, mirroring the order in which onTransact wrote the marker and
          // the result.
          int result = response.readInt();
          return result;
        }
        finally
        {
          // The parcels are recycled on every path, the exception path included.
          response.recycle();
          request.recycle();
        }
      }
    }
  }
}
