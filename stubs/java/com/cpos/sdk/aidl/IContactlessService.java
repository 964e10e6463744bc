// Stands in for the AIDL contract of the vendor's contactless service com.cpos.sdk/.ContactlessService, bound by component name.
// Client side in-process only: asInterface hands back a Stub living in this process (the host's stand-in
// services); there is no cross-process proxy.
package com.cpos.sdk.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IContactlessService extends IInterface {
	int open() throws RemoteException;
	int close() throws RemoteException;
	int searchTargetBegin(int mode, int all, int timeoutMs) throws RemoteException;
	int searchTargetEnd() throws RemoteException;
	int attachTarget(byte[] atr) throws RemoteException;
	int detachTarget() throws RemoteException;
	int transmit(byte[] apdu, int len, byte[] resp) throws RemoteException;
	int sendControlCommand(int id, byte[] data, int len) throws RemoteException;
	int pollEvent(int timeoutMs, com.cpos.sdk.jni.ContactlessEvent event) throws RemoteException;
	int verifyPinMemory(int sector, int keyType, byte[] key, int keyLen) throws RemoteException;
	int readMemory(int sector, int block, byte[] buf, int bufLen) throws RemoteException;
	int writeMemory(int sector, int block, byte[] data, int len) throws RemoteException;
	int read15693Memory(int block, int count, byte[] buf, int bufLen) throws RemoteException;
	int write15693Memory(int block, byte[] data, int len) throws RemoteException;

	abstract class Stub extends android.os.Binder implements IContactlessService {
		public static final String DESCRIPTOR = "com.cpos.sdk.aidl.IContactlessService";

		public Stub() { attachInterface(this, DESCRIPTOR); }

		public static IContactlessService asInterface(IBinder b) {
			return b == null ? null : (IContactlessService) b.queryLocalInterface(DESCRIPTOR);
		}

		@Override public IBinder asBinder() { return this; }
	}
}
