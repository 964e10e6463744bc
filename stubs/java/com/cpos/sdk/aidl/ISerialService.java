// Stands in for the AIDL contract of the vendor's serial port service (SerialManager's, component left empty in the tree), bound by component name.
// Client side in-process only: asInterface hands back a Stub living in this process (the host's stand-in
// services); there is no cross-process proxy.
package com.cpos.sdk.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISerialService extends IInterface {
	int open() throws RemoteException;
	int close() throws RemoteException;
	int read(byte[] buf, int offset, int len, int timeoutMs) throws RemoteException;
	int write(byte[] data, int len) throws RemoteException;
	int set_baudrate(int baud) throws RemoteException;
	int flush_io() throws RemoteException;

	abstract class Stub extends android.os.Binder implements ISerialService {
		public static final String DESCRIPTOR = "com.cpos.sdk.aidl.ISerialService";

		public Stub() { attachInterface(this, DESCRIPTOR); }

		public static ISerialService asInterface(IBinder b) {
			return b == null ? null : (ISerialService) b.queryLocalInterface(DESCRIPTOR);
		}

		@Override public IBinder asBinder() { return this; }
	}
}
