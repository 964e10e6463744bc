package com.bw.spdev;

/**
 * PIN entry on the security processor's keypad. GetPin is polled (InputPwdDlg does it every
 * 50 ms) and answers 1 (a key: buf[0] = digits so far), 2 (confirmed: buf[0] = length, then the
 * PIN block), -4 (timeout), -5 (cancelled), -1 (error, see SysCmd.GetLastErrNo) or 0 (nothing
 * new yet).
 */
public class Ped {
	/** True while the keypad is used to enter the unlock (admin) key instead of a PIN. */
	public static boolean bAdminKey = false;

	private static Ped ped = null;

	public static Ped getInstance() {
		if (ped == null) {
			// Loads the device library the natives live in.
			SpDev.getInstance();
			ped = new Ped();
		}
		return ped;
	}

	public int GetPin(byte[] buf) {
		return PedGetPin(buf);
	}

	public int PedCancleReadKey() {
		return PedCancelReadKey();
	}

	/** Look of the PIN dialog; InputPwdDlg applies its own minimum sizes. */
	public static class PwDlgPara {
		public int dlgBakGroundResId;
		public int dlgWidth;
		public int dlgHeight;
		public int titleTopMargin;
		public int titleLeftMargin;
		public int titlecolor;
		public int titleSize;
		public int pwTopMargin;
		public int pwLeftMargin;
		public int pwBackResId;
		public int pwSize;
		public int pwEditWidth;
		public int pwPosition;
		public int pwTextClr;
		public boolean pwBold;
	}

	private static native int PedGetPin(byte[] buf);

	private static native int PedCancelReadKey();
}
