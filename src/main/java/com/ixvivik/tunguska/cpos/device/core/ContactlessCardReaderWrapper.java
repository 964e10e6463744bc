/*
 * Exposes the contactless card reader to bound clients as a binder and forwards each call to a
 * native function, passing the handle that open stores and that either close sets back to -1. The
 * stub's open first claims the reader for the calling process through DeviceManagerCore, then
 * opens the native reader, and releases the claim again if the native open fails. The listener
 * given to open receives events through contactlessCardReaderNotify. The outer close tears down
 * the native state without touching the holder's claim, and DeviceManagerCore calls it after it
 * has already freed that claim itself.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReader;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReaderListener;

public class ContactlessCardReaderWrapper extends Device {

	/**
	 * Handle returned by contactless_card_open, or -1 while not open; every stub method passes it
	 * through unchanged, so calls made before open reach native code with -1.
	 */
	private int mNativeHandle = -1;
	/**
	 * Set by open and cleared by both close paths; events arriving while it is null are dropped.
	 */
	private IContactlessCardReaderListener mListener = null;
	private ContactlessCardReaderImpl mContactlessCardReaderImpl;

	private Context mContext;
	private DeviceManagerCore mHolder;

	public ContactlessCardReaderWrapper(Context context,
			DeviceManagerCore holder) {
		mContext = context;
		mHolder = holder;
		mType = TYPE_CONTACTLESSCARDREADER;
	}

	/**
	 * Creates the stub once and hands the same instance to every caller, so all clients share one
	 * handle and one listener.
	 */
	public IBinder getDeviceBinder() {
		if (mContactlessCardReaderImpl == null) {
			mContactlessCardReaderImpl = new ContactlessCardReaderImpl();

		}
		return mContactlessCardReaderImpl;
	}

	/**
	 * Any exception from the remote listener call is swallowed, so a failing client does not
	 * propagate an error into the caller that raised the event.
	 */
	void contactlessCardReaderNotify(int nEvent, byte[] arrCommand) {
		if (mListener != null) {
			try {
				mListener.contactlessCardNotify(nEvent, arrCommand);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Used by DeviceManagerCore when a client goes away: the search is ended and the target
	 * detached before the reader is closed, and 0 is returned whatever the native calls report.
	 */
	@Override
	public int close() {
		contactless_card_search_target_end(mNativeHandle);
		contactless_card_detach_target(mNativeHandle);
		contactless_card_close(mNativeHandle);
		mNativeHandle = -1;
		mListener = null;
		return 0;
	}

	private class ContactlessCardReaderImpl extends IContactlessCardReader.Stub {

		@Override
		public int attachTarget(byte[] arrRspData) throws RemoteException {
			return contactless_card_attach_target(mNativeHandle, arrRspData);
		}

		/**
		 * The claim is released first; if the holder returns nonzero because another client owns
		 * the reader, -1 is returned and native state is left untouched.
		 */
		@Override
		public int close() throws RemoteException {
			if (mHolder.removeOpenedDevice(getCallingPid(),
					ContactlessCardReaderWrapper.this) != 0)
				return -1;

			mListener = null;
			int nRetCode = contactless_card_close(mNativeHandle);
			mNativeHandle = -1;
			return nRetCode;
		}

		@Override
		public int detachTarget() throws RemoteException {
			return contactless_card_detach_target(mNativeHandle);
		}

		/**
		 * Returns -1 if the holder refuses the claim. Otherwise it returns the native open result:
		 * a non-negative value becomes the handle and 0 is returned, for example 3 stores handle
		 * 3. A negative value, for example -2, undoes the claim and is returned unchanged.
		 */
		@Override
		public int open(IContactlessCardReaderListener listener)
				throws RemoteException {
			int nRetCode = -1;
			nRetCode = mHolder.addOpenedDevice(getCallingPid(),
					ContactlessCardReaderWrapper.this);
			if (nRetCode != 0)
				return -1;
			// The listener is stored before the native open so events raised during or right after
			// opening can reach it.
			mListener = listener;
			nRetCode = contactless_card_open();
			if (nRetCode < 0) {
				mHolder.removeOpenedDevice(getCallingPid(),
						ContactlessCardReaderWrapper.this);
			} else {
				mNativeHandle = nRetCode;
				nRetCode = 0;
			}
			return nRetCode;
		}

		@Override
		public int searchTargetBegin(int nCardMode, int nFlagSearchAll,
				int nTimeout_MS) throws RemoteException {

			return contactless_card_search_target_begin(mNativeHandle,
					nCardMode, nFlagSearchAll, nTimeout_MS);
		}

		@Override
		public int searchTargetEnd() throws RemoteException {

			return contactless_card_search_target_end(mNativeHandle);
		}

		@Override
		public int sendControlCommand(int nCmdID, byte[] arrRequest)
				throws RemoteException {

			return contactless_card_send_control_command(mNativeHandle, nCmdID,
					arrRequest);
		}

		@Override
		public int transmit(byte[] arrCommand, byte[] arrResponse)
				throws RemoteException {
			return contactless_card_transmit(mNativeHandle, arrCommand,
					arrResponse);
		}

		@Override
		public int getCardtype(int[] arrHasMoreCards, int[] arrCardType)
				throws RemoteException {
			return contactless_card_get_cardtype(mNativeHandle, arrHasMoreCards,
					arrCardType);
		}

		@Override
		public int verifyPinMifare(int nSectorIndex, int nPinType,
				byte[] arrPin) throws RemoteException {
			return contactless_card_verify_pin_mifare(mNativeHandle,
					nSectorIndex, nPinType, arrPin);
		}

		@Override
		public int readMifare(int nSectorIndex, int nBlockIndex,
				byte[] arrOutBuffer) throws RemoteException {
			return contactless_card_read_mifare(mNativeHandle, nSectorIndex,
					nBlockIndex, arrOutBuffer);
		}

		@Override
		public int writeMifare(int nSectorIndex, int nBlockIndex,
				byte[] arrInData) throws RemoteException {
			return contactless_card_write_mifare(mNativeHandle, nSectorIndex,
					nBlockIndex, arrInData);
		}

	}

	// native methods---------------------------------------------------------
	private native int contactless_card_open();

	private native int contactless_card_close(int handle);

	private native int contactless_card_search_target_begin(int handle,
			int wCardMode, int fFlagSearchAll, int dwTimeout_ms);

	private native int contactless_card_search_target_end(int handle);

	private native int contactless_card_attach_target(int handle,
			byte[] arrResponseData);

	private native int contactless_card_detach_target(int handle);

	private native int contactless_card_transmit(int handle, byte[] arrCommand,
			byte[] arrResponse);

	private native int contactless_card_get_cardtype(int handle,
			int[] arrHasMoreCards, int[] arrCardType);

	private native int contactless_card_verify_pin_mifare(int handle,
			int nSectorIndex, int wFlagKeyType, byte[] arrPassword);

	private native int contactless_card_read_mifare(int handle,
			int nSectorIndex, int nBlockIndex, byte[] arry_readbuffer);

	private native int contactless_card_write_mifare(int handle,
			int nSectorIndex, int nBlockIndex, byte[] inarry_writebuffer);

	private native int contactless_card_send_control_command(int handle,
			int nCmdID, byte[] arrRequestData);

}
