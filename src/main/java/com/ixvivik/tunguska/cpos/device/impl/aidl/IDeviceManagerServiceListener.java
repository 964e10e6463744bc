/*
 * Defines a callback with no arguments and no result that a server can use to notify a client. A
 * client can hand a Stub subclass that implements notifyFromServer to
 * IDeviceManagerService.registerClient, whose onTransact wraps the received binder with this
 * interface's asInterface. Calls to notifyFromServer on that wrapped object go through Proxy as a
 * blocking transaction with code 1, and onTransact on the client's Stub runs the handler. The
 * reply carries just the exception marker, which the proxy checks with readException.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceManagerServiceListener
  extends IInterface
{
  public abstract void notifyFromServer()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IDeviceManagerServiceListener
  {
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerServiceListener";
    static final int TRANSACTION_notifyFromServer = 1;
    
    public Stub()
    {
      // Attaching under the descriptor lets asInterface in the same process return this object
      // directly instead of building a Proxy.
      attachInterface(this, "com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerServiceListener");
    }
    
    public static IDeviceManagerServiceListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // Null here means the binder lives in another process, so calls must be parceled through a
      // Proxy.
      IInterface localInterface = binder.queryLocalInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerServiceListener");
      if (localInterface != null)
      {
        if ((localInterface instanceof IDeviceManagerServiceListener)) {
          return (IDeviceManagerServiceListener)localInterface;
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
        if (code != TRANSACTION_notifyFromServer) {
          return super.onTransact(code, data, reply, flags);
        }
        // Rejects the parcel with SecurityException if its token is not this descriptor.
        data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerServiceListener");
        // The handler runs on a binder thread, and the caller stays blocked until it returns.
        notifyFromServer();
        reply.writeNoException();
        return true;
      }
      reply.writeString("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerServiceListener");
      return true;
    }
    
    private static class Proxy
      implements IDeviceManagerServiceListener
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
        return "com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerServiceListener";
      }
      
      public void notifyFromServer()
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerServiceListener");
          // Flags 0 makes the server's thread wait for the client's handler to finish.
          mRemote.transact(TRANSACTION_notifyFromServer, request, response, 0);
          response.readException();
          return;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          response.recycle();
          request.recycle();
        }
      }
    }
  }
}
