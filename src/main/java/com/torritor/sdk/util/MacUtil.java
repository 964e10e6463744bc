package com.torritor.sdk.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密钥、MAC 与 PIN 的计算。十六进制文本一律大写; 出错返回 null, 不抛异常。
 *
 * 密钥体系(支付主机 stubs/host/host/payment 用同一套):
 * - 3DES 均为双倍长(16 字节 K1K2, 按 K1K2K1 使用) DESede/ECB/NoPadding。
 * - 校验值 KCV = 用该密钥 3DES 加密 8 个 0x00 所得的前 4 字节。
 * - 下载 KEK(200004 应答 tag 91): 传输密钥 TK = hex(商户号15位+"F") || hex(终端号8位+日期yyyyMMdd),
 *   即两段各 16 个十六进制数字拼成 16 字节; tag 91 = 3DES(TK, KEK) 16 字节 + KCV(KEK) 4 字节。
 * - 签到(200005 应答 tag 92/93): 3DES(KEK, 工作密钥) 16 字节 + KCV(工作密钥) 4 字节, 解出明文 PIN KEY / MAC KEY。
 * - PIN 块(tag 16): 不带卡号的 ISO 9564 格式 0: "0" + 长度(1 位十六进制) + 密码 + 'F' 补足 16 位, 再用 PIN KEY 3DES 加密。
 * - MAC(tag 99): ANSI X9.19, 左半密钥 DES-CBC, 末块再经右半解密、左半加密; 数据不足 8 字节倍数右补 0x00。
 */
public class MacUtil {

	private static byte[] des(byte[] data, byte[] key, int mode) {
		try {
			Cipher c;
			if (key.length == 8) {
				c = Cipher.getInstance("DES/ECB/NoPadding");
				c.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
			} else {
				byte[] k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, 0, k, 16, 8);
				c = Cipher.getInstance("DESede/ECB/NoPadding");
				c.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			}
			return c.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	private static String desHex(String dataHex, String keyHex, int mode, int keyLen) {
		byte[] data = ByteUtil.getHexByte(dataHex);
		byte[] key = ByteUtil.getHexByte(keyHex);
		if (data == null || key == null || key.length != keyLen || data.length == 0 || data.length % 8 != 0) {
			return null;
		}
		byte[] out = des(data, key, mode);
		return out == null ? null : ByteUtil.getHexStr(out);
	}

	/** 单 DES, mode 0 加密 / 1 解密 */
	public static String DES_1(String dataHex, String keyHex, int mode) {
		return desHex(dataHex, keyHex, mode, 8);
	}

	/** 双倍长 3DES, mode 0 加密 / 1 解密 */
	public static String DES_3_32(String dataHex, String keyHex, int mode) {
		return desHex(dataHex, keyHex, mode, 16);
	}

	public static String ASC_2_HEX(String s) {
		try {
			return ByteUtil.getHexStr(s == null ? null : s.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** ANSI X9.19 MAC, 返回 16 位十六进制; 无密钥(未签到)时返回 null */
	public static String Mac_919(String keyHex, String ivHex, String dataHex) {
		byte[] key = ByteUtil.getHexByte(keyHex);
		byte[] data = ByteUtil.getHexByte(dataHex);
		if (key == null || (key.length != 8 && key.length != 16) || data == null) {
			return null;
		}
		byte[] block = StringUtil.empty(ivHex) ? new byte[8] : ByteUtil.getHexByte(ivHex);
		if (block.length != 8) {
			return null;
		}
		byte[] left = new byte[8];
		System.arraycopy(key, 0, left, 0, 8);
		int n = Math.max(1, (data.length + 7) / 8);
		byte[] padded = new byte[n * 8];
		System.arraycopy(data, 0, padded, 0, data.length);
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < 8; j++) {
				block[j] ^= padded[i * 8 + j];
			}
			block = des(block, left, 0);
		}
		if (key.length == 16) {
			byte[] right = new byte[8];
			System.arraycopy(key, 8, right, 0, 8);
			block = des(des(block, right, 1), left, 0);
		}
		return ByteUtil.getHexStr(block);
	}

	/** 密钥校验值: 3DES 加密 8 个 0x00 的前 4 字节 */
	private static boolean checkValue(byte[] key, byte[] v, int from) {
		if (v.length < from + 4) {
			return true;
		}
		byte[] kcv = des(new byte[8], key, 0);
		for (int i = 0; i < 4; i++) {
			if (kcv[i] != v[from + i]) {
				return false;
			}
		}
		return true;
	}

	/** tag 91 解出明文 KEK: 传输密钥 = merchantPart(商户号+"F") || terminalDatePart(终端号+日期), 见类注释 */
	public static String getKekCrypted(byte[] v91, String merchantPart, String terminalDatePart) {
		if (v91 == null || v91.length < 16 || merchantPart == null || terminalDatePart == null) {
			return null;
		}
		return calKeyByKek(merchantPart + terminalDatePart, v91);
	}

	/** 旧版本: tag 91 前 16 字节即 KEK */
	public static String getKek(byte[] v91) {
		if (v91 == null || v91.length < 16) {
			return null;
		}
		byte[] k = new byte[16];
		System.arraycopy(v91, 0, k, 0, 16);
		return ByteUtil.getHexStr(k);
	}

	/** 用 KEK 解密工作密钥(前 16 字节), 后随 4 字节校验值时一并核对 */
	public static String calKeyByKek(String kekHex, byte[] encKey) {
		byte[] kek = ByteUtil.getHexByte(kekHex);
		if (kek == null || kek.length != 16 || encKey == null || encKey.length < 16) {
			return null;
		}
		byte[] enc = new byte[16];
		System.arraycopy(encKey, 0, enc, 0, 16);
		byte[] key = des(enc, kek, 1);
		if (key == null || !checkValue(key, encKey, 16)) {
			return null;
		}
		return ByteUtil.getHexStr(key);
	}

	/** 密码转 8 字节 PIN 块密文; 无密码或无 PIN KEY 时返回 null */
	public static byte[] encodePassword(String pin, String pinKeyHex) {
		byte[] key = ByteUtil.getHexByte(pinKeyHex);
		if (StringUtil.empty(pin) || pin.length() > 14 || key == null || key.length != 16) {
			return null;
		}
		StringBuilder sb = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
		while (sb.length() < 16) {
			sb.append('F');
		}
		byte[] block = ByteUtil.getHexByte(sb.toString());
		return block.length == 8 ? des(block, key, 0) : null;
	}
}
