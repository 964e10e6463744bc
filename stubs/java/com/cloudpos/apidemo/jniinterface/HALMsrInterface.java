// Stands in for the vendor's magnetic stripe reader JNI (libcloudpos_msr): a swipe is the card named by
// cpos.swipe: its track1..track3; poll waits for it up to the timeout (negative: no limit).
// Track index 0..2 gives one track; 4 (all tracks at once) is not offered, so callers read them one by one.
package com.cloudpos.apidemo.jniinterface;

import java.nio.charset.StandardCharsets;

public class HALMsrInterface {
	private static boolean open;

	public static synchronized int msr_open() { if (open) return -1; open = true; return 0; }
	public static synchronized int msr_close() { if (!open) return -1; open = false; return 0; }

	public static int msr_poll(int timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (open) {
			java.util.Properties c = DeviceIo.card("cpos.swipe");
			if (c != null && (c.getProperty("track1") != null || c.getProperty("track2") != null || c.getProperty("track3") != null)) {
				DeviceIo.log("cpossdk/msr", "[swiped]");
				return 0;
			}
			if (timeoutMs >= 0 && System.currentTimeMillis() >= end) return -1;
			DeviceIo.sleep(50);
		}
		return -2;
	}

	public static int msr_get_track_data(int track, byte[] buf, int len) {
		if (track < 0 || track > 2) return -1;
		String t = DeviceIo.card("cpos.swipe", "track" + (track + 1));
		if (t == null) return 0;
		byte[] b = t.getBytes(StandardCharsets.US_ASCII);
		int n = Math.min(Math.min(len, buf.length), b.length);
		System.arraycopy(b, 0, buf, 0, n);
		return n;
	}
}
