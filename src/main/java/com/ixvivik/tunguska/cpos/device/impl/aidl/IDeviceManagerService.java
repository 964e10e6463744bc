/*
 * Defines the binder interface of a device manager service. Through it a client registers with a
 * listener and a package name, reads the server version, fetches further binders by an int device
 * type or for the EMV kernel, and unregisters. Stub dispatches incoming codes 1 to 5 to the
 * matching abstract method and writes each result into the reply, and Proxy packs the same
 * arguments on the client side and reads the results back. The IBinder results are raw, so a
 * caller has to wrap them with the asInterface of whichever interface it expects.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceManagerService
  extends IInterface
{
  public abstract IBinder getDeviceBinderByType(int deviceType)
    throws RemoteException;
  
  public abstract IBinder getEmvKernelInterface()
    throws RemoteException;
  
  public abstract String getServerVersion()
    throws RemoteException;
  
  public abstract boolean registerClient(IDeviceManagerServiceListener listener, String packageName)
    throws RemoteException;
  
  public abstract void unregisterClient()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IDeviceManagerService
  {
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService";
    /**
     * These codes are compared across processes, so renumbering them breaks clients built against
     * the old values even though the switch still compiles.
     */
    static final int TRANSACTION_getDeviceBinderByType = 2;
    static final int TRANSACTION_getEmvKernelInterface = 3;
    static final int TRANSACTION_getServerVersion = 1;
    static final int TRANSACTION_registerClient = 4;
    static final int TRANSACTION_unregisterClient = 5;
    
    public Stub()
    {
      attachInterface(this, "com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
    }
    
    /**
     * Gives the Stub itself when the binder lives in this process under this descriptor, a Proxy
     * for other non-null binders, and null for null.
     */
    public static IDeviceManagerService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
      if (localInterface != null)
      {
        if ((localInterface instanceof IDeviceManagerService)) {
          return (IDeviceManagerService)localInterface;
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
        switch (code)
        {
        default: 
          // Codes outside 1 to 5 go to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        case TRANSACTION_unregisterClient: 
          // No arguments follow the token, matching the proxy, which writes nothing else for this
          // call.
          data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          unregisterClient();
          reply.writeNoException();
          return true;
        case TRANSACTION_registerClient: 
          data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          // The listener binder is read before the string, to match the proxy's write order, and
          // is wrapped by the listener Stub's asInterface; a null binder therefore reaches
          // registerClient as a null listener.
          boolean registered = registerClient(IDeviceManagerServiceListener.Stub.asInterface(data.readStrongBinder()), data.readString());
          reply.writeNoException();
          // The boolean travels as an int: true becomes 1 and false becomes 0.
          reply.writeInt(registered ? 1 : 0);
          return true;
        case TRANSACTION_getEmvKernelInterface: 
          data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          IBinder kernel = getEmvKernelInterface();
          reply.writeNoException();
          // A null binder from the implementation is written as null and reaches the proxy's
          // readStrongBinder as null.
          reply.writeStrongBinder(kernel);
          return true;
        case TRANSACTION_getDeviceBinderByType: 
          data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          // The device type is passed through unchecked; whatever binder the implementation
          // returns for it, null included, goes back to the caller.
          IBinder device = getDeviceBinderByType(data.readInt());
          reply.writeNoException();
          reply.writeStrongBinder(device);
          return true;
        case TRANSACTION_getServerVersion: 
          data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          String version = getServerVersion();
          reply.writeNoException();
          reply.writeString(version);
          return true;
        }
      }
      // Answers the descriptor query with this interface's name so a remote caller can check what
      // the binder implements.
      reply.writeString("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
      return true;
    }
    
    private static class Proxy
      implements IDeviceManagerService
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
      
      public IBinder getDeviceBinderByType(int deviceType)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          request.writeInt(deviceType);
          // Blocks until the service replies; the returned binder may be null and still has to be
          // wrapped for the interface the caller expects.
          mRemote.transact(TRANSACTION_getDeviceBinderByType, request, response, 0);
          response.readException();
          return response.readStrongBinder();
        }
        finally
        {
          response.recycle();
          request.recycle();
        }
      }
      
      public IBinder getEmvKernelInterface()
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          // Only the token is sent, and the result is read as a raw binder in the same way as
          // getDeviceBinderByType.
          mRemote.transact(TRANSACTION_getEmvKernelInterface, request, response, 0);
          response.readException();
          return response.readStrongBinder();
        }
        finally
        {
          response.recycle();
          request.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService";
      }
      
      public String getServerVersion()
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          mRemote.transact(TRANSACTION_getServerVersion, request, response, 0);
          response.readException();
          // Reads the string written by onTransact after the no-exception marker; a null version
          // string comes back as null.
          String str = response.readString();
          return str;
        }
        finally
        {
          response.recycle();
          request.recycle();
        }
      }
      
      public boolean registerClient(IDeviceManagerServiceListener listener, String packageName)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          // A null listener is sent as a null binder instead of failing on the client side.
          request.writeStrongBinder(listener != null ? listener.asBinder() : null);
          request.writeString(packageName);
          mRemote.transact(TRANSACTION_registerClient, request, response, 0);
          response.readException();
          // Example: the service returns true, onTransact writes 1, and 1 != 0 yields true here;
          // any nonzero value would count as true.
          return response.readInt() != 0;
        }
        finally
        {
          response.recycle();
          request.recycle();
        }
      }
      
      public void unregisterClient()
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService");
          mRemote.transact(TRANSACTION_unregisterClient, request, response, 0);
          // Checked even though the method is void, so an exception reported by the service
          // surfaces to the caller instead of being dropped.
          response.readException();
          return;
        }
        finally
        {
          response.recycle();
          request.recycle();
        }
      }
    }
  }
}
