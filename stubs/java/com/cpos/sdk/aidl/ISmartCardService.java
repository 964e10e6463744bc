// Stands in for the AIDL contract of the vendor's smart card service com.cpos.sdk/.SmartCardService, bound by component name.
// Client side in-process only: asInterface hands back a Stub living in this process (the host's stand-in
// services); there is no cross-process proxy.
package com.cpos.sdk.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmartCardService extends IInterface {
	int smartcardInit() throws RemoteException;
	int smartcardTerminate() throws RemoteException;
	int smartcardPollEvent(int timeoutMs, com.cpos.sdk.jni.SmartCardEvent event) throws RemoteException;
	int smartcardQueryMaxNumber() throws RemoteException;
	int smartcardQueryPresence(int slot) throws RemoteException;
	int smartcardOpen(int slot) throws RemoteException;
	int smartcardClose(int handle) throws RemoteException;
	int smartcardPowerOn(int handle, byte[] atr, com.cpos.sdk.jni.SmartCardSlotInfo info) throws RemoteException;
	int smartcardPowerOff(int handle) throws RemoteException;
	int smartcardSetSlotInfo(int handle, com.cpos.sdk.jni.SmartCardSlotInfo info) throws RemoteException;
	int smartcardTransmit(int handle, byte[] apdu, int len, byte[] resp) throws RemoteException;
	int smartcardMCRead(int handle, int area, byte[] data, int len, int start) throws RemoteException;
	int smartcardMCWrite(int handle, int area, byte[] data, int len, int start) throws RemoteException;
	int smartcardMCVerify(int handle, byte[] pwd, int len) throws RemoteException;

	abstract class Stub extends android.os.Binder implements ISmartCardService {
		public static final String DESCRIPTOR = "com.cpos.sdk.aidl.ISmartCardService";

		public Stub() { attachInterface(this, DESCRIPTOR); }

		public static ISmartCardService asInterface(IBinder b) {
			return b == null ? null : (ISmartCardService) b.queryLocalInterface(DESCRIPTOR);
		}

		@Override public IBinder asBinder() { return this; }
	}
}
