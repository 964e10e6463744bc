/* Stand-in for the com.newland device SDK (not obtainable): DeviceRTException, only what the app calls. */
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {
	private final int code;
	public DeviceRTException(int code, String msg) { this(code, msg, null); }
	public DeviceRTException(int code, String msg, Throwable cause) { super(msg, cause); this.code = code; }
	public int getCode() { return code; }
}
