package com.bw.spdev;

import android.util.Log;

/**
 * Runs a shell command line (setprop, echo into /sys) and waits for it. Returns its exit code,
 * or -1 when it could not be run.
 */
public class Tools {
	public static int system(String cmd) {
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "sh", "-c", cmd });
			return p.waitFor();
		} catch (Exception e) {
			Log.w("Tools", "system(" + cmd + "): " + e);
			return -1;
		}
	}
}
