// Stands in for the vendor's PIN pad JNI (libcloudpos_pinpad). Keys loaded are kept for the run and logged to
// target/device/cpossdk/pinpad.txt; user keys arrive encrypted under their master key (3DES ECB). The PIN is the
// digits typed on the pad (system property cpos.pin; none typed: waits, then -65738 timeout); the PIN block
// is ISO 9564 format 0 with the card number, under the selected key. MAC: 3DES CBC-MAC, zero IV.
package com.cloudpos.apidemo.jniinterface;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PinpadInterface {
	private static boolean open;
	private static final Map<String, byte[]> keys = new HashMap<>();
	private static byte[] selected;
	private static int pinMax = 6;

	public static synchronized int PinpadOpen() { if (open) return -1; open = true; return 0; }
	public static synchronized int PinpadClose() { if (!open) return -1; open = false; return 0; }

	public static int PinpadShowText(int line, byte[] text, int len, int sound) {
		if (!open) return -1;
		DeviceIo.log("cpossdk/pinpad", "text line " + line + ": " + new String(text, 0, Math.min(len, text.length), java.nio.charset.Charset.forName("GBK")));
		return 0;
	}

	public static int getSerialNo(byte[] buf) {
		byte[] sn = System.getProperty("cpos.pinpad.serial", "").getBytes();
		System.arraycopy(sn, 0, buf, 0, sn.length);
		return sn.length;
	}

	public static int PinpadSetPinLength(int len, int flag) { pinMax = len; return open ? 0 : -1; }

	public static synchronized int PinpadUpdateMasterKey(int id, byte[] oldKey, int oldLen, byte[] newKey, int newLen) {
		if (!open || newKey == null || (newLen != 8 && newLen != 16 && newLen != 24)) return -1;
		keys.put("m" + id, java.util.Arrays.copyOf(newKey, newLen));
		DeviceIo.log("cpossdk/pinpad", "master key " + id + " = " + DeviceIo.hex(newKey, 0, newLen));
		return 0;
	}

	public static synchronized int PinpadUpdateUserKey(int master, int user, byte[] key, int len) {
		byte[] m = keys.get("m" + master);
		if (!open || m == null || len % 8 != 0) return -1;
		byte[] k = des(Cipher.DECRYPT_MODE, m, java.util.Arrays.copyOf(key, len), false);
		keys.put("u" + master + "." + user, k);
		DeviceIo.log("cpossdk/pinpad", "user key " + master + "." + user + " = " + DeviceIo.hex(k, 0, k.length));
		return 0;
	}

	public static synchronized int PinpadSelectKey(int type, int master, int user, int alg) {
		selected = keys.get("u" + master + "." + user);
		return open && selected != null ? 0 : -1;
	}

	public static int PinpadEncryptString(byte[] in, int len, byte[] out) {
		if (!open || selected == null) return -1;
		byte[] c = des(Cipher.ENCRYPT_MODE, selected, java.util.Arrays.copyOf(in, (len + 7) / 8 * 8), false);
		System.arraycopy(c, 0, out, 0, c.length);
		return c.length;
	}

	public static int PinpadCalculateMac(byte[] data, int len, int macFlag, byte[] out) {
		if (!open || selected == null) return -1;
		byte[] c = des(Cipher.ENCRYPT_MODE, selected, java.util.Arrays.copyOf(data, (len + 7) / 8 * 8), true);
		System.arraycopy(c, c.length - 8, out, 0, 8);
		return 8;
	}

	public static int PinpadCalculatePinBlock(byte[] pan, int panLen, byte[] out, int timeoutMs, int sound) {
		if (!open || selected == null) return -1;
		DeviceIo.log("cpossdk/pinpad", "PIN asked for card " + new String(pan, 0, panLen));
		String pin = System.getProperty("cpos.pin");
		if (pin == null || pin.isEmpty()) {
			DeviceIo.sleep(Math.max(0, timeoutMs));
			return -65738;
		}
		if (!pin.matches("\\d{4,12}") || pin.length() > pinMax) return -1;
		byte[] block = DeviceIo.hex(String.format("%02X", pin.length()) + (pin + "FFFFFFFFFFFFFF").substring(0, 14));
		String p = new String(pan, 0, panLen);
		String acct = ("000000000000" + p.substring(0, Math.max(0, p.length() - 1)));
		byte[] a = DeviceIo.hex("0000" + acct.substring(acct.length() - 12));
		for (int i = 0; i < 8; i++) block[i] ^= a[i];
		byte[] c = des(Cipher.ENCRYPT_MODE, selected, block, false);
		System.arraycopy(c, 0, out, 0, 8);
		DeviceIo.log("cpossdk/pinpad", "PIN entered (" + pin.length() + " digits), block " + DeviceIo.hex(c, 0, 8));
		return 8;
	}

	private static byte[] des(int mode, byte[] key, byte[] data, boolean cbc) {
		try {
			byte[] k = key.length == 8 ? concat(key, key, key) : key.length == 16 ? concat(key, java.util.Arrays.copyOf(key, 8)) : key;
			Cipher c = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
			if (cbc) c.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
			else c.init(mode, new SecretKeySpec(k, "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] concat(byte[]... parts) {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		for (byte[] p : parts) o.write(p, 0, p.length);
		return o.toByteArray();
	}
}
