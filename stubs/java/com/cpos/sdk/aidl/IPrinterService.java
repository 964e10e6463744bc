// Stands in for the AIDL contract of the vendor's printer service com.cpos.sdk/.PrinterService, bound by component name.
// Client side in-process only: asInterface hands back a Stub living in this process (the host's stand-in
// services); there is no cross-process proxy.
package com.cpos.sdk.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterService extends IInterface {
	int open() throws RemoteException;
	int begin() throws RemoteException;
	int end() throws RemoteException;
	int close() throws RemoteException;
	int printerQuery() throws RemoteException;
	int print(byte[] data, int length) throws RemoteException;
	boolean printBitmap(android.graphics.Bitmap bmp, int marginLeft, int marginTop) throws RemoteException;

	abstract class Stub extends android.os.Binder implements IPrinterService {
		public static final String DESCRIPTOR = "com.cpos.sdk.aidl.IPrinterService";

		public Stub() { attachInterface(this, DESCRIPTOR); }

		public static IPrinterService asInterface(IBinder b) {
			return b == null ? null : (IPrinterService) b.queryLocalInterface(DESCRIPTOR);
		}

		@Override public IBinder asBinder() { return this; }
	}
}
