// Not vendor code: the shared plumbing of this folder's device stand-ins (and of the com.bw shadows in
// stubs/host), presented to the same way as the cpos device stand-ins (host.cpos.CposRun): a card is a
// properties file (track1..3; atr; uid, sak, ats; apdu.<HEX COMMAND>=<HEX ANSWER>) named by the system property
// cpos.swipe (stripe reader), cpos.insert (chip reader) or cpos.tap (contactless field); cpos.pin = the PIN
// keys typed; cpos.serial.in = a file whose bytes arrive at the serial port. What a device is sent goes under
// target/device/: <device>.txt as lines, <device>.bin as raw bytes (device = e.g. "cpossdk/printer").
package com.cloudpos.apidemo.jniinterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class DeviceIo {
	private DeviceIo() {}

	/** The card presented under the property, or null when none is. */
	public static Properties card(String property) {
		String f = System.getProperty(property);
		if (f == null || f.isEmpty() || !new File(f).isFile()) return null;
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (Exception e) {
			return null;
		}
		return p;
	}

	public static String card(String property, String key) {
		Properties p = card(property);
		String v = p == null ? null : p.getProperty(key);
		return v == null || v.trim().isEmpty() ? null : v.trim();
	}

	/** Waits until a card carrying key is presented, up to timeoutMs (negative: no limit). */
	public static String waitCard(String property, String key, int timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			String v = card(property, key);
			if (v != null) return v;
			if (timeoutMs >= 0 && System.currentTimeMillis() >= end) return null;
			sleep(50);
		}
	}

	/** The card's answer to an APDU: its apdu.<HEX> entry, else 6D00 (instruction not supported). */
	public static byte[] answer(String property, byte[] cmd, int len) {
		String a = card(property, "apdu." + hex(cmd, 0, len));
		return hex(a == null ? "6D00" : a);
	}

	public static void log(String device, String line) {
		write(device + ".txt", (line + "\n").getBytes(StandardCharsets.UTF_8), true);
	}

	public static void raw(String device, byte[] data, int len) {
		write(device + ".bin", java.util.Arrays.copyOf(data, Math.max(0, Math.min(len, data.length))), true);
	}

	public static File file(String name) {
		File f = new File("target/device", name);
		f.getParentFile().mkdirs();
		return f;
	}

	private static synchronized void write(String name, byte[] b, boolean append) {
		try (FileOutputStream o = new FileOutputStream(file(name), append)) {
			o.write(b);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String hex(byte[] b, int off, int len) {
		StringBuilder s = new StringBuilder();
		for (int i = off; i < off + len && i < b.length; i++) s.append(String.format("%02X", b[i]));
		return s.toString();
	}

	public static byte[] hex(String s) {
		s = s.replaceAll("\\s", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	public static void sleep(int ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}
}
