/*
 * Converts between bytes and hexadecimal, fixed-length GBK fields and bit strings.
 * getHexStr(byte[]) builds its text one byte at a time from getHexStr(byte).
 */
package com.torritor.sdk.util;

import java.io.UnsupportedEncodingException;

public class ByteUtil {

	/** 十六进制文本(大小写均可)转字节; null 返回 null, 非法文本返回空数组 */
	public static byte[] getHexByte(String hex) {
		if (hex == null) {
			return null;
		}
		// Odd-length text cannot pair into bytes, so it gives an empty array, just as non-hex
		// characters do.
		if (hex.length() % 2 != 0) {
			return new byte[0];
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				return new byte[0];
			}
			// For example, "1a" gives hi 1 and lo 10, which is the byte 0x1A.
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}

	/** 字节转大写十六进制文本; null 返回 "" */
	public static String getHexStr(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(getHexStr(b[i]));
		}
		return sb.toString();
	}

	public static String getHexStr(byte b) {
		// Masking with 0xFF keeps negative bytes positive, so -1 prints as "FF" and not as a
		// sign-extended value.
		return String.format("%02X", b & 0xFF);
	}

	/** 文本(GBK)放入定长字节数组: 不足右补 0x00, 超长截断 */
	public static byte[] getBytes(int len, String s) {
		byte[] out = new byte[len];
		if (s != null) {
			try {
				byte[] src = s.getBytes("GBK");
				// If the encoded text is longer than len, it is cut at len bytes, which can split
				// a two-byte GBK character. A null s gives all zero bytes.
				System.arraycopy(src, 0, out, 0, Math.min(len, src.length));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return out;
	}

	/** 每字节 8 位 "0"/"1", 高位在前 */
	public static String getBinaryStringFromByteArr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				for (int bit = 7; bit >= 0; bit--) {
					// For example, 0x05 gives "00000101", and a null or empty array gives "".
					sb.append(((b[i] >> bit) & 1) == 1 ? '1' : '0');
				}
			}
		}
		return sb.toString();
	}
}
