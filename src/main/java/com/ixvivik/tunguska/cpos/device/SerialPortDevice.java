/*
 * Abstract serial port device: after open, callers read with a timeout, write, change the baud
 * rate or flush. The constructor stores the serial port type in the inherited mType field.
 */
package com.ixvivik.tunguska.cpos.device;

public abstract class SerialPortDevice extends Device {
	public static final String PERMISSION_ACESS = "android.permission.CLOUDPOS_ACCESS_SERIALPORTDEVICE";
	@Deprecated
	public static final String PERMISSION_ACESS_OLD = "android.permission.CLOUDPOS_SERIAL";

	public SerialPortDevice() {
		this.mType = TYPE_SERIALPORTDEVICE;
	}

	public abstract int open();

	/** gives the number of bytes read */
	public abstract int read(byte[] buffer, int timeoutMs);

	public abstract int write(byte[] data);

	public abstract int setBaud(int baud);

	public abstract int flush();
}
