/*
 * Base class for the device types shown here. Subclass constructors set mType to one of the TYPE_
 * constants. toString and getDeviceType report that type, and getIntegrationType reports built-in
 * or pluggable. close and getStatus return fixed defaults unless overridden.
 */
package com.ixvivik.tunguska.cpos.device;

public abstract class Device {
	public static final int TYPE_CONTACTLESSCARDREADER = 0;
	public static final int TYPE_MAGSTRIPECARDREADER = 1;
	public static final int TYPE_PRINTER = 2;
	public static final int TYPE_SMARTCARDREADER = 3;
	public static final int TYPE_SERIALPORTDEVICE = 4;
	public static final int TYPE_PINPAD = 5;
	public static final int TYPE_CAMERA = 6;
	public static final int TYPE_CUSTOMERDISPLAY = 7;
	public static final int TYPE_IDCARDREADER = 8;
	public static final int TYPE_MONEYBOX = 9;
	public static final int TYPE__MAXIMUM = 10;
	public static final int TYPE_UNKNOWN = -1;

	/**
	 * Indexed by the TYPE_ constants; its ten entries match TYPE__MAXIMUM, so position 5 is
	 * "PinPad".
	 */
	public static final String[] DEVICE_NAME = new String[] {
			"ContactlessCardReader", "MagneticStripeCardReader", "Printer",
			"SmartCardReader", "SerialPort", "PinPad", "Camera",
			"customerdisplay", "IdCardReader", "Moneybox" };

	public static final int STATUS_UNKNOWN = -1;
	public static final int STATUS_IDLE = 240;
	public static final int STATUS_IN_ACTION = 241;
	public static final int STATUS_CLOSED = 242;

	protected int mType = TYPE_UNKNOWN;
	protected int mIntegrationType = DEVICE_BUILTIN;
	protected boolean mbForceClosed = false;
	protected int mStatus = STATUS_UNKNOWN;

	public static final int DEVICE_BUILTIN = 0;
	public static final int DEVICE_PLUGGABLE = 1;

	protected Device() {
	}

	/**
	 * %x prints the two's-complement bits of negative codes, so -2 becomes "0xfffffffe".
	 */
	public static String getErrorCodeInHex(int errorCode) {
		return String.format("0x%x", new Object[] { Integer.valueOf(errorCode) });
	}

	public int close() {
		return -1;
	}

	public int getStatus() {
		return STATUS_UNKNOWN;
	}

	public int getDeviceType() {
		return this.mType;
	}

	public int getIntegrationType() {
		return this.mIntegrationType;
	}

	/**
	 * mType must be 0 to 9, because the default TYPE_UNKNOWN of -1 indexes outside DEVICE_NAME and
	 * throws. A built-in pin pad prints "Device[PinPad:0]".
	 */
	public String toString() {
		return String.format("Device[%s:%d]", new Object[] {
				DEVICE_NAME[this.mType], Integer.valueOf(this.mIntegrationType) });
	}
}
