// Not vendor code: the shared plumbing of this folder's device stand-ins (and of the com.bw shadows in
// stubs/host). What a run presents: the card file named by system property "card.file" (Java properties:
// track1..3, atr, uid, sak, apdu.<HEX COMMAND>=<HEX ANSWER>), keys typed on a pad in "pin.keys", bytes the far
// end of the serial line sends in the file "serial.in". What devices are sent goes to "device.dir"
// (default target/device): <device>.txt as lines, <device>.bin as raw bytes.
package com.cloudpos.apidemo.jniinterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class DeviceIo {
	private DeviceIo() {}

	/** The presented card, or null when none is presented. */
	public static Properties card() {
		String f = System.getProperty("card.file");
		if (f == null || f.isEmpty() || !new File(f).isFile()) return null;
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (Exception e) {
			return null;
		}
		return p;
	}

	public static String card(String key) {
		Properties p = card();
		String v = p == null ? null : p.getProperty(key);
		return v == null || v.trim().isEmpty() ? null : v.trim();
	}

	/** Waits until the card carries key (polling the card file), up to timeoutMs (negative: no limit). */
	public static String waitCard(String key, int timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			String v = card(key);
			if (v != null) return v;
			if (timeoutMs >= 0 && System.currentTimeMillis() >= end) return null;
			sleep(50);
		}
	}

	/** The card's answer to an APDU: its apdu.<HEX> entry, else 6D00 (instruction not supported). */
	public static byte[] answer(byte[] cmd, int len) {
		String a = card("apdu." + hex(cmd, 0, len));
		return hex(a == null ? "6D00" : a);
	}

	public static void log(String device, String line) {
		write(device + ".txt", (line + "\n").getBytes(StandardCharsets.UTF_8), true);
	}

	public static void raw(String device, byte[] data, int len) {
		write(device + ".bin", java.util.Arrays.copyOf(data, Math.max(0, Math.min(len, data.length))), true);
	}

	public static File file(String name) {
		File dir = new File(System.getProperty("device.dir", "target/device"));
		dir.mkdirs();
		return new File(dir, name);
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
