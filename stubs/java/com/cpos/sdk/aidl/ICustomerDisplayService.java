// Stands in for the AIDL contract of the vendor's customer display service com.cpos.sdk/.CustomerDisplayService, bound by component name.
// Client side in-process only: asInterface hands back a Stub living in this process (the host's stand-in
// services); there is no cross-process proxy.
package com.cpos.sdk.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICustomerDisplayService extends IInterface {
	int open() throws RemoteException;
	int close() throws RemoteException;
	int display_default_screen() throws RemoteException;
	int buzzer_beep() throws RemoteException;
	int led_power(int on) throws RemoteException;
	int set_background(int color) throws RemoteException;
	int write_pic(int x, int y, int w, int h, byte[] data, int len) throws RemoteException;

	abstract class Stub extends android.os.Binder implements ICustomerDisplayService {
		public static final String DESCRIPTOR = "com.cpos.sdk.aidl.ICustomerDisplayService";

		public Stub() { attachInterface(this, DESCRIPTOR); }

		public static ICustomerDisplayService asInterface(IBinder b) {
			return b == null ? null : (ICustomerDisplayService) b.queryLocalInterface(DESCRIPTOR);
		}

		@Override public IBinder asBinder() { return this; }
	}
}
