/*
 * MSR contract: start with a Handler, optionally with a timeout, then stop, with getStatus in
 * between. Codes 1001 to 1004 are the declared message values, and MSR_INFINITE_POLLING (-1) is
 * the declared timeout for unbounded polling.
 */
package com.ixvivik.tunguska.cpossdk.service;

import android.os.Handler;

public interface IMsrService {

	public final static int MSG_HW_MSR_READCARD_RESULT = 1001;
	public final static int MSG_HW_MSR_READCARD_DATAERROR = 1002;
	public final static int MSG_HW_MSR_READCARD_TIMEOUT = 1003;
	public final static int MSG_HW_MSR_READCARD_ALL_TRACK = 1004;
	public final static int MSR_INFINITE_POLLING = -1;

	public int start(Handler handler);

	public int start(Handler handler, int timeout);

	public void stop();

	/*
	 * return 0 is success | return -1 is Failed | return >0 is waiting user's
	 * control
	 */
	public int getStatus();
}
