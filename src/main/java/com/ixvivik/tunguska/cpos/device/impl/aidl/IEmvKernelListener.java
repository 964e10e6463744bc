/*
 * Defines the callback through which EMV kernel events reach a listener: emvCallback carries a
 * byte payload and emvCardEventCallback carries an int event, and neither returns a value. Stub
 * turns incoming transaction codes 1 and 2 into calls on those two methods. Proxy builds the
 * matching parcels on the calling side and blocks until the listener has run. asInterface returns
 * the local Stub within one process and a Proxy otherwise, so the caller needs no branching on
 * where the listener lives.
 */
package com.ixvivik.tunguska.cpos.device.impl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEmvKernelListener
  extends IInterface
{
  public abstract void emvCallback(byte[] payload)
    throws RemoteException;
  
  public abstract void emvCardEventCallback(int event)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IEmvKernelListener
  {
    private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener";
    /**
     * Code 1 carries a byte array and code 2 an int; the Stub's dispatch and the Proxy methods
     * both depend on this pairing.
     */
    static final int TRANSACTION_emvCallback = 1;
    static final int TRANSACTION_emvCardEventCallback = 2;
    
    public Stub()
    {
      // Registering under the descriptor makes queryLocalInterface find this object when the
      // listener is in the same process.
      attachInterface(this, "com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener");
    }
    
    public static IEmvKernelListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // A null result means the binder belongs to another process, so a Proxy is built around it.
      IInterface localInterface = binder.queryLocalInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener");
      if (localInterface != null)
      {
        if ((localInterface instanceof IEmvKernelListener)) {
          return (IEmvKernelListener)localInterface;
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
        // Code 1 is handled after this block and code 2 inside it; any other code falls through to
        // Binder's default handling.
        if (code != TRANSACTION_emvCallback)
        {
          if (code != TRANSACTION_emvCardEventCallback) {
            return super.onTransact(code, data, reply, flags);
          }
          // Throws SecurityException when the parcel's token is not this descriptor, before
          // anything is read.
          data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener");
          emvCardEventCallback(data.readInt());
          reply.writeNoException();
          return true;
        }
        data.enforceInterface("com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener");
        // createByteArray returns null when the proxy wrote a null array, so emvCallback must
        // accept a null payload.
        emvCallback(data.createByteArray());
        // Written after the callback returns, so the caller stays blocked for the whole callback.
        reply.writeNoException();
        return true;
      }
      reply.writeString("com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener");
      return true;
    }
    
    private static class Proxy
      implements IEmvKernelListener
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
      
      public void emvCallback(byte[] payload)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener");
          // The payload is copied into the parcel; a null array is written as a null marker and
          // arrives as null.
          request.writeByteArray(payload);
          // Flags 0 makes this a two-way call, so the kernel side waits for the listener and sees
          // its exceptions.
          mRemote.transact(TRANSACTION_emvCallback, request, response, 0);
          response.readException();
          return;
        }
        finally
        {
          response.recycle();
          request.recycle();
        }
      }
      
      public void emvCardEventCallback(int event)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener");
          request.writeInt(event);
          // Same blocking call as emvCallback, carrying a single int instead of a byte array.
          mRemote.transact(TRANSACTION_emvCardEventCallback, request, response, 0);
          response.readException();
          return;
        }
        finally
        {
          // The parcels are recycled in finally whatever the outcome, and must not be touched
          // afterwards.
          response.recycle();
          request.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener";
      }
    }
  }
}
