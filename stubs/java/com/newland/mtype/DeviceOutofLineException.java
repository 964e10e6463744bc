/* Stand-in for the com.newland device SDK (not obtainable): DeviceOutofLineException, only what the app calls. */
package com.newland.mtype;

public class DeviceOutofLineException extends DeviceRTException {
	public DeviceOutofLineException(String msg) { super(-1, msg); }
}
