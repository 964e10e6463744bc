/*
 * Byte helpers for card replies: uppercase hex text for ids and BCD fields, and big-endian
 * unsigned values. Callers must keep offset+len within the array.
 */
package com.torritor.tool.card;

public final class UtilForCardData {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	// d[offset..offset+len) 按字节转成大写十六进制串，BCD 码即得数字
	public static String toHexString(byte[] d, int offset, int len) {
		char[] out = new char[len * 2];
		for (int i = 0; i < len; i++) {
			out[i * 2] = HEX[(d[offset + i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[d[offset + i] & 0x0F];
		}
		return new String(out);
	}

	// 大端无符号整数
	public static long toLong(byte[] d, int offset, int len) {
		long v = 0;
		for (int i = 0; i < len; i++) {
			// Each step shifts in the next byte. For example, bytes 00 00 01 F4 give 500.
			v = (v << 8) | (d[offset + i] & 0xFF);
		}
		return v;
	}
}
