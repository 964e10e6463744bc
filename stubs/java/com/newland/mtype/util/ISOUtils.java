/* Stand-in for the com.newland device SDK (not obtainable): ISOUtils, only what the app calls. */
package com.newland.mtype.util;

public class ISOUtils {
	public static byte[] hex2byte(String s) {
		if (s == null) return null;
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
	public static String hexString(byte[] b) {
		if (b == null) return null;
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x & 0xff));
		return sb.toString();
	}
}
