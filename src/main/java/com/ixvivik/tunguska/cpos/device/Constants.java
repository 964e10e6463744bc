/*
 * Shared device error codes and wait-time handling. The hex error values have the top bit set, so
 * as ints they are negative, like the decimal codes beside them. getWaitInMs turns the
 * WAIT_INFINITE sentinel into an effectively unbounded wait: -1 becomes Long.MAX_VALUE, and 500
 * stays 500.
 */
package com.ixvivik.tunguska.cpos.device;

public abstract class Constants {
	public static interface Error {
		public static final int OK = 0;
		public static final int IO = -2;
		public static final int HAL_ARG = -101;
		public static final int HAL_IO = -102;
		public static final int HAL_UNKOWN = -100;
		public static final int UNKOWN = -10;
		public static final int TIMEOUT = 0xf7ffffff;
		public static final int DEVICENAME = -1;
		public static final int DEVICE_PINPAD_OPEN_FAILD = 0xf4ffffff;
		public static final int DEVICE_SMARTCARDREADER_OPEN_FAILD = 0xf3ffffff;
		public static final int DEVICE_MAGSTRIPECARDREADER_OPEN_FAILD = 0xf2ffffff;
		public static final int DEVICE_CARDREADER_OPEN_FAILED_BOTH = 0xf1ffffff; //MagStripeCardReader		SmartCardReader
		public static final int DEVICE_FORCE_CLOSED = 0xf6ffffff;
		public static final int SMART_CARD_REMOVED = 0xf5ffffff;
	}
	

	/**
	 * Not final, so getWaitInMs compares against whatever value this holds at call time.
	 */
	public static int WAIT_INFINITE = -1;

	public static long getWaitInMs(long nWaitMs) {
		return (nWaitMs == WAIT_INFINITE) ? Long.MAX_VALUE : nWaitMs;
	}
}
