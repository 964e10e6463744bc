// Stands in for the AIDL contract of the vendor's PIN pad service com.cpos.sdk/.PinpadService, bound by component name.
// Client side in-process only: asInterface hands back a Stub living in this process (the host's stand-in
// services); there is no cross-process proxy.
package com.cpos.sdk.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPinpadService extends IInterface {
	int open() throws RemoteException;
	int close() throws RemoteException;
	int pinpadShowText(int line, byte[] text, int len, int sound) throws RemoteException;
	int pinpadSelectKey(int keyType, int masterId, int userId, int algorithm) throws RemoteException;
	int pinpadEncryptString(byte[] plain, int len, byte[] cipher) throws RemoteException;
	int pinpadCalculatePinBlock(byte[] pan, int panLen, byte[] block, int timeoutMs, int sound) throws RemoteException;
	int pinpadCalculateMac(byte[] data, int len, int macFlag, byte[] mac) throws RemoteException;
	int pinpadUpdateUserKey(int masterId, int userId, byte[] key, int keyLen) throws RemoteException;
	int pinpadSetPinLength(int len, int flag) throws RemoteException;
	int pinpadUpdateMasterKey(int id, byte[] oldKey, int oldLen, byte[] newKey, int newLen) throws RemoteException;
	int getSerialNo(byte[] buf) throws RemoteException;

	abstract class Stub extends android.os.Binder implements IPinpadService {
		public static final String DESCRIPTOR = "com.cpos.sdk.aidl.IPinpadService";

		public Stub() { attachInterface(this, DESCRIPTOR); }

		public static IPinpadService asInterface(IBinder b) {
			return b == null ? null : (IPinpadService) b.queryLocalInterface(DESCRIPTOR);
		}

		@Override public IBinder asBinder() { return this; }
	}
}
