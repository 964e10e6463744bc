/*
 * Abstract pin pad device that declares the operations a concrete pin pad provides. These cover
 * opening, showing text, selecting keys, setting PIN length, loading master and user keys,
 * encrypting, computing MACs and producing PIN blocks. It also lists the Android permission names
 * tied to those operations. The deprecated constants keep the older permission names alongside the
 * current ones. Its constructor fixes the device type, so toString reports "Device[PinPad:0]" for
 * the built-in default.
 */
package com.ixvivik.tunguska.cpos.device;

public abstract class PinPad extends Device {
	public static final String PERMISSION_ENCRYPT_DATA = "android.permission.CLOUDPOS_PINPAD_ENCRYPT_DATA";
	/**
	 * Position i holds the permission name ending in KEYINDEX_i, for indexes 0 to 9, so a key
	 * index can pick its entry directly.
	 */
	public static final String[] PERMISSION_ACCESS_KEYINDEX_ARRAY = {
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_0",
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_1",
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_2",
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_3",
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_4",
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_5",
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_6",
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_7",
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_8",
			"android.permission.CLOUDPOS_PINPAD_ACCESS_KEYINDEX_9" };

	@Deprecated
	public static final String PERMISSION_ENCRYPT_DATA_OLD = "android.permission.CLOUDPOS_PIN_ENCRYPT_DATA";
	public static final String PERMISSION_GET_PINBLOCK = "android.permission.CLOUDPOS_PINPAD_GET_PINBLOCK";
	@Deprecated
	public static final String PERMISSION_GET_PINBLOCK_OLD = "android.permission.CLOUDPOS_PIN_GET_PIN_BLOCK";
	public static final String PERMISSION_GET_MAC = "android.permission.CLOUDPOS_PINPAD_GET_MAC";
	@Deprecated
	public static final String PERMISSION_GET_MAC_OLD = "android.permission.CLOUDPOS_PIN_MAC";
	public static final String PERMISSION_UPDATE_MASTERKEY = "android.permission.CLOUDPOS_PINPAD_UPDATE_MASTERKEY";
	@Deprecated
	public static final String PERMISSION_UPDATE_MASTERKEY_OLD = "android.permission.CLOUDPOS_PIN_UPDATE_MASTER_KEY";
	public static final String PERMISSION_UPDATE_USERKEY = "android.permission.CLOUDPOS_PINPAD_UPDATE_USERKEY";
	@Deprecated
	public static final String PERMISSION_UPDATE_USERKEY_OLD = "android.permission.CLOUDPOS_PIN_UPDATE_USER_KEY";
	public static final String PERMISSION_SPECIFIED_KEYINDEX = "android.permission.CLOUDPOS_PINPAD_ACCESS_SPECIFIED_KEYINDEX";

	public static final int DES_TYPE_DES = 0;
	public static final int DES_TYPE_DES3 = 1;

	/**
	 * The MAC types reuse the DES type values, so CBC equals DES_TYPE_DES (0) and ECB equals
	 * DES_TYPE_DES3 (1). X99 takes the next value, 2, and the two groups cannot be told apart by
	 * number alone.
	 */
	public static final int MAC_TYPE_CBC = DES_TYPE_DES;
	public static final int MAC_TYPE_ECB = DES_TYPE_DES3;
	public static final int MAC_TYPE_X99 = 2;

	public static final int KEY_TYPE_DUKPT = 0;
	public static final int KEY_TYPE_TDUKPT = 1;
	public static final int KEY_TYPE_MASTER = 2;
	public static final int KEY_TYPE_PUBLIC = 3;
	public static final int KEY_TYPE_FIX = 4;

	public PinPad() {
		this.mType = TYPE_PINPAD;
	}

	public abstract int open();

	public abstract byte[] getSerialNo();

	public abstract int showText(int lineNumber, byte[] text,
			boolean beep);

	public abstract int selectKey(int keyType, int masterKeyId, int userKeyId,
			int algorithm);

	public abstract int setPinLength(int minLength, int maxLength);

	public abstract int updateMasterKey(int masterKeyId, byte[] cipherNewKey,
			byte[] checkValue);

	public abstract int updateUserKey(int masterKeyId, int userKeyId,
			byte[] cipherNewUserKey);

	/**
	 * The output arrays are allocated by the caller and passed in next to the input, while the int
	 * return carries the status.
	 */
	public abstract int encryptData(byte[] plain,
			byte[] cipher);

	public abstract int calculateMac(byte[] data, int macType,
			byte[] mac);

	/**
	 * The timeout and flag come with the card number and the output buffer; their meaning is left
	 * to the implementation.
	 */
	public abstract int calculatePinBlock(byte[] pan,
			byte[] pinBlock, int timeout, int flag);
}
