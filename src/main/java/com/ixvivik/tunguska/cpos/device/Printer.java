/*
 * Abstract printer device with access permission names and paper status values. It accepts raw
 * bytes or a PrintContent object. Its constructor sets the printer type, so toString reports
 * "Device[Printer:0]".
 */
package com.ixvivik.tunguska.cpos.device;

import com.ixvivik.tunguska.cpos.device.protocol.PrintContent;

public abstract class Printer extends Device {
	public static final String PERMISSION_ACESS = "android.permission.CLOUDPOS_ACCESS_PRINTER";
	@Deprecated
	public static final String PERMISSION_ACESS_OLD = "android.permission.CLOUDPOS_PRINTER";
	public static final int STATUS_NO_PAPER = 0;
	public static final int STATUS_OK = 1;

	public Printer() {
		this.mType = TYPE_PRINTER;
	}

	public abstract int open();

	public abstract int print(byte[] data);

	public abstract int print(PrintContent content);
}
