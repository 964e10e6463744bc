/*
 * Exposes a native PIN pad to client processes through one lazily created IPinPad stub. open and
 * close bracket the native calls with the DeviceManagerCore holder. open records the caller first
 * and removes the record if the native open returns a negative code. close reaches native code
 * only once the holder accepts the removal. The remaining stub methods forward their arguments to
 * native code and return its result unchanged, with no holder check.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IPinPad;

public class PinPadWrapper extends Device {
	private Context mContext;
	DeviceManagerCore mHolder;
	private PinpadImpl mPinpadImpl;

	public PinPadWrapper(Context context, DeviceManagerCore holder) {
		mContext = context;
		mHolder = holder;
		mType = TYPE_PINPAD;
	}

	/**
	 * Creates the stub on the first call and returns the same instance afterwards.
	 */
	public IBinder getDeviceBinder() {
		if (null == mPinpadImpl)
			mPinpadImpl = new PinpadImpl();
		return mPinpadImpl;
	}

	@Override
	public int close() {
		pinpad_close();
		return 0;
	}

	private class PinpadImpl extends IPinPad.Stub {

		@Override
		public int open() throws RemoteException {
			int pid = Binder.getCallingPid();
			// A nonzero holder result refuses the caller with -1 before the hardware is touched.
			if (mHolder.addOpenedDevice(pid, PinPadWrapper.this) != 0)
				return -1;
			int result = pinpad_open();
			// Rolls back the holder record so a failed open leaves no entry for this pid.
			if (result < 0)
				mHolder.removeOpenedDevice(pid, PinPadWrapper.this);
			return result;
		}

		@Override
		public int close() throws RemoteException {
			// Only a removal the holder accepts reaches the native close, whose code is then
			// returned.
			if (mHolder.removeOpenedDevice(Binder.getCallingPid(), PinPadWrapper.this) != 0) return -1;
			return pinpad_close();
		}

		@Override
		public int pinpadCalculateMac(byte[] pData, int nMACFlag, byte[] macData) throws RemoteException {
			// The client's nMACFlag is handed to the native nMACAlgorithm parameter unchanged.
			return pinpad_calculate_mac(pData, nMACFlag, macData);
		}

		@Override
		public int pinpadCalculatePinBlock(byte[] pASCIICardNumber, byte[] pinBlock, int nTimeout_MS, int nFlagSound)
				throws RemoteException {
			return pinpad_calculate_pin_block(pASCIICardNumber, pinBlock, nTimeout_MS, nFlagSound);
		}

		@Override
		public int pinpadEncryptString(byte[] pPlainText, byte[] outData) throws RemoteException {
			return pinpad_encrypt_string(pPlainText, outData);
		}

		@Override
		public int pinpadSelectKey(int nKeyType, int nKeyMasterKeyID, int nUserKeyID, int aAlgorith)
				throws RemoteException {
			// Arguments map by position, so nUserKeyID reaches nUserKeyIndex and aAlgorith reaches
			// nAlgorithmID.
			return pinpad_select_key(nKeyType, nKeyMasterKeyID, nUserKeyID, aAlgorith);
		}

		@Override
		public int pinpadSetPinLength(int nLength, int nFlag) throws RemoteException {
			return pinpad_set_pin_length(nLength, nFlag);
		}

		@Override
		public int pinpadGetSerialNo(byte[] buffer) throws RemoteException {
			return pinpad_get_serialno(buffer);
		}

		@Override
		public int pinpadShowText(int nLineIndex, byte[] strText, int nFlagSound) throws RemoteException {
			// nLineIndex reaches the native nLineNo parameter as given.
			return pinpad_show_text(nLineIndex, strText, nFlagSound);
		}

		@Override
		public int pinpadUpdateUserKey(int nMasterKeyID, int nUserKeyID, byte[] pCipherNewUserKey)
				throws RemoteException {
			return pinpad_update_user_key(nMasterKeyID, nUserKeyID, pCipherNewUserKey);
		}

		@Override
		public int pinpadUpdateMasterKey(int nMasterKeyID, byte[] pCipherOldKey, byte[] pCipherNewKey)
				throws RemoteException {
			return pinpad_update_master_key(nMasterKeyID, pCipherOldKey, pCipherNewKey);
		}
	}

	private native int pinpad_open();

	private native int pinpad_close();

	// Computes a MAC over the given data.
	private native int pinpad_calculate_mac(byte[] pData, int nMACAlgorithm, byte[] macData);

	// Computes an enciphered PIN block for the given card number.
	private native int pinpad_calculate_pin_block(byte[] pASCIICardNumber, byte[] PinBlock, int nTimeout_MS,
			int nFlagSound);

	// Encrypts a given plaintext.
	private native int pinpad_encrypt_string(byte[] pPlainText, byte[] outData);

	// Selects the key to use for subsequent operations.
	private native int pinpad_select_key(int nKeyType, int nKeyMasterKeyID, int nUserKeyIndex, int nAlgorithmID);

	// To set the PIN length for PIN entry
	private native int pinpad_set_pin_length(int nLength, int nFlag);

	// Get PIN Pad serial number
	private native int pinpad_get_serialno(byte[] serialno);

	// Shows a line of text on the given line.
	private native int pinpad_show_text(int nLineNo, byte[] pIndexText, int nFlagSound);

	// To update a user key.
	private native int pinpad_update_user_key(int nMasterKeyID, int nUserKeyID, byte[] pCipherNewUserKey);

	// To update a master key.
	private native int pinpad_update_master_key(int nMasterKeyID, byte[] pCipherOldKey, byte[] pCipherNewKey);
}
