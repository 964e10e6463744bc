// Stands in for the vendor's usage-event ids (only logged by RemoteService); values in the 2001.. range
// beside the handlers' own 3001.. to 7001.. literals.
package com.cloudpos.apidemo.jniinterface;

public class CposEventID {
	public static final int MSG_HW_PRINT_OPEN = 2001;
	public static final int MSG_HW_PRINT_CLOSE = 2002;
	public static final int MSG_HW_PRINT_DATA = 2003;
	public static final int MSG_HW_PRINT_IMG = 2004;
	public static final int MSG_HW_GET_PRINT_STATUS = 2005;
}
