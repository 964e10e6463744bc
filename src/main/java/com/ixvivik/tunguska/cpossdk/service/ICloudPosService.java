/*
 * Binder interface with one call, onEvent(packagename, msgid). Stub is the service side and
 * decodes incoming transactions, while Proxy is the client side and marshals the call. asInterface
 * chooses between a local object and a Proxy. Proxy writes the token, then a string, then an int,
 * and onTransact reads them in the same order, so both sides must change together.
 */
package com.ixvivik.tunguska.cpossdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudPosService extends IInterface 
{
	
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements ICloudPosService
	{
		/**
		 * Interface token written by Proxy and checked by enforceInterface; both sides must use
		 * this exact string.
		 */
		private static final String DESCRIPTOR = "com.ixvivik.tunguska.cpossdk.service.ICloudPosService";

		static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

		/** Cast an IBinder object into an ICloudPosService interface,
		 * generating a proxy if needed.
		 */
		public static ICloudPosService asInterface(IBinder obj)
		{
			if (obj == null) 
			{
				return null;
			}
			// Finds the object registered by attachInterface when the binder lives in this
			// process, so no parcels are needed.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICloudPosService))) 
			{
				return ((ICloudPosService)iin);
			}
			return new ICloudPosService.Stub.Proxy(obj);
		}
		public Stub() 
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		public IBinder asBinder() 
		{
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException 
		{
			String descriptor = DESCRIPTOR;
	        switch (code) 
	        {
	            case INTERFACE_TRANSACTION:
	                {
	                    reply.writeString(descriptor);
	                    return true;
	                }
	            case TRANSACTION_onEvent:
	                {
	                    // Throws SecurityException when the caller's token differs from
	                    // DESCRIPTOR.
	                    data.enforceInterface(descriptor);
	                    String _arg0 = data.readString();
	                    int _arg1 = data.readInt();
	                    this.onEvent(_arg0, _arg1);
	                    reply.writeNoException();
	                    return true;
	                }
	        }
	        // Unknown codes fall through to Binder's default handling.
	        return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ICloudPosService 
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
			public void onEvent(String packagename, int msgid) throws RemoteException 
			{
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		                _data.writeInterfaceToken(DESCRIPTOR);
		                _data.writeString(packagename);
		                _data.writeInt(msgid);
		                // Flags 0 make the call synchronous: transact blocks until the service
		                // writes its reply.
		                mRemote.transact(TRANSACTION_onEvent, _data, _reply, 0);
		                // Reads the status from writeNoException and rethrows any exception the
		                // service reported.
		                _reply.readException();
		             } finally {
		                // Recycled in finally, so both parcels return to the pool even when
		                // transact or readException throws.
		                _reply.recycle();
		                _data.recycle();
		             }
			}
		}
	}
	 /**
     * This is called when a client test-interface call.Get event msg
     * @param packagename
     * @param msgid
     * @throws RemoteException
     */
    public void onEvent(String packagename,int msgid) throws RemoteException;
}
