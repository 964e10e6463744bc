/*
 * PIN pad contract covering open and close, text display, serial number, master and user key
 * loading, key selection, MAC calculation, data encryption and PIN calculation. The nested enums
 * carry the int codes that getValue returns, and the two calculatePin overloads each take a
 * Handler.
 */
package com.ixvivik.tunguska.cpossdk.service;

import android.os.Handler;

public interface IPinpadService {
	/**
	 * getValue codes are CBC 0, ECB 1 and X99 2.
	 */
	public enum MacType  {
	//CBC MAC 
		CBC(0),
	//ECB MAC
		ECB(1),
	//ANSIX99 MAC
		X99(2);
		private final int value;

		public int getValue() {
			return value;
		}

		MacType(int value) {
			this.value = value;
		}
	}
	
	/**
	 * getValue codes are DES 0 and DES3 1.
	 */
	public enum DesType  {
		DES(0),
		DES3(1);
			
		private final int value;

		public int getValue() {
			return value;
		}

		DesType(int value) {
			this.value = value;
		}
	}
	
	/**
	 * These use the same numbers, 3001 to 3003, as IPrintService's MSG_HW_PRINT codes.
	 */
	public final static int MSG_HW_PINPAD_PIN_RESULT = 3001;
	public final static int MSG_HW_PINPAD_PIN_ERROR = 3002;
	public final static int MSG_HW_PINPAD_PIN_TIMEOUT = 3003;

	public int setPinLength(int min, int max);

	public int open();

	public int showText(int line, byte[] buffer, int len, boolean hasCancel);
	
	public int showText(int line, byte[] buffer, int len);

	public byte[] getSerialNo();

	public byte[] calculateMac(int tkIndex, int algorithm, MacType macType,
			byte[] in, int in_len, DesType desType);

	public byte[] encryptData(int pwIndex, int algorithm, byte[] in,
			int in_len, DesType desType);

	public int loadMasterKey(int keyindex, byte[] keydata, int keylen);

	public int loadMasterKey(int keyindex, byte[] keydata, int keylen,
			byte[] cksdata, int ckslen);

	public int updateUserKey(int pkey, int ainkey, byte[] pklevel1,
			int pklen);

	public int selectKey(int mkey, int keytype, int keyid,
			DesType destype);

	public int calculatePin(int encryptionType, int pwIndex, byte[] mkSIndex,
			int masterKeyIndex, int alg, Handler controlHandler,
			DesType desType);

	/**
	 * Unlike the first overload, this one takes a template, a pinBlockFormat and a hasCancel flag
	 * instead of mkSIndex and alg.
	 */
	public int calculatePin(int encryptionType, int pwIndex, byte[] template,
			int pinBlockFormat, int masterKeyIndex, Handler controlHandler,
			boolean hasCancel, DesType desType);

	public int close();
}
