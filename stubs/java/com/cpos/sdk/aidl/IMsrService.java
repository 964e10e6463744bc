// Stands in for the AIDL contract of the vendor's magnetic stripe service com.cpos.sdk/.MsrService, bound by component name.
// Client side in-process only: asInterface hands back a Stub living in this process (the host's stand-in
// services); there is no cross-process proxy.
package com.cpos.sdk.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMsrService extends IInterface {
	int open() throws RemoteException;
	int close() throws RemoteException;
	int poll(int timeoutMs) throws RemoteException;
	int get_track_error(int track) throws RemoteException;
	int get_track_data_length(int track) throws RemoteException;
	int get_track_data(int track, byte[] data, int length) throws RemoteException;

	abstract class Stub extends android.os.Binder implements IMsrService {
		public static final String DESCRIPTOR = "com.cpos.sdk.aidl.IMsrService";

		public Stub() { attachInterface(this, DESCRIPTOR); }

		public static IMsrService asInterface(IBinder b) {
			return b == null ? null : (IMsrService) b.queryLocalInterface(DESCRIPTOR);
		}

		@Override public IBinder asBinder() { return this; }
	}
}
