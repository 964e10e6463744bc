/*
 * Builds ISO 7816-4 commands for an IsoDep tag and wraps each reply in Response, which splits off
 * the two-byte status word. Transport errors are not thrown. transceive turns an IOException or a
 * too-short reply into a reply holding only status 6F00, so callers only test isOkey and size.
 */
package com.torritor.tool.card;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * ISO 7816-4 指令（PBOC 电子钱包所用的几条）。
 */
public final class TechIso7816 {

	public static final class Response {
		private final byte[] data;

		Response(byte[] raw) {
			// A null reply or a one-byte reply becomes status 6F00 with no data, so getSw, size
			// and getBytes stay in range.
			data = (raw == null || raw.length < 2) ? new byte[] { 0x6F, 0x00 } : raw;
		}

		public int getSw() {
			return ((data[data.length - 2] & 0xFF) << 8) | (data[data.length - 1] & 0xFF);
		}

		public boolean isOkey() {
			return getSw() == 0x9000;
		}

		// 数据部分长度（不含状态字）
		public int size() {
			return data.length - 2;
		}

		public byte[] getBytes() {
			byte[] d = new byte[data.length - 2];
			System.arraycopy(data, 0, d, 0, d.length);
			return d;
		}
	}

	public static final class Tag {
		private final IsoDep nfcTag;

		public Tag(IsoDep tag) {
			nfcTag = tag;
		}

		public boolean connect() {
			try {
				nfcTag.connect();
				// The 5-second timeout applies to each later transceive on this tag.
				nfcTag.setTimeout(5 * 1000);
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		public void close() {
			try {
				nfcTag.close();
			} catch (IOException e) {
			}
		}

		public Response transceive(byte[] cmd) {
			try {
				return new Response(nfcTag.transceive(cmd));
			} catch (IOException e) {
				return new Response(null);
			}
		}

		// SELECT 按名称（AID/DF 名）
		public Response selectByName(byte[] name) {
			// Six extra bytes hold CLA, INS, P1, P2, Lc and a trailing Le of 0. CLA and P2 stay 0
			// from array initialisation.
			byte[] cmd = new byte[name.length + 6];
			cmd[1] = (byte) 0xA4;
			cmd[2] = 0x04;
			cmd[4] = (byte) name.length;
			System.arraycopy(name, 0, cmd, 5, name.length);
			return transceive(cmd);
		}

		// READ BINARY，以短文件标识 sfi 选文件
		public Response readBinary(int sfi) {
			// With bit 0x80 set, P1 carries the SFI in its low bits. Offset 0 and Le 0 ask for the
			// file from its start.
			return transceive(new byte[] { 0x00, (byte) 0xB0, (byte) (0x80 | sfi), 0x00, 0x00 });
		}

		// READ RECORD，第 index 条（从 1 起）
		public Response readRecord(int sfi, int index) {
			// P2 puts the SFI in the top five bits and 0x04 in the low three, which reads the
			// record numbered by P1. For example, sfi 0x18 gives P2 0xC4.
			return transceive(new byte[] { 0x00, (byte) 0xB2, (byte) index, (byte) ((sfi << 3) | 0x04), 0x00 });
		}

		// GET BALANCE：电子钱包(EP) 或电子存折(ED)
		public Response getBalance(boolean isEP) {
			// Le 4 asks for the 4-byte balance. P2 02 picks the purse and 01 the passbook.
			return transceive(new byte[] { (byte) 0x80, 0x5C, 0x00, (byte) (isEP ? 0x02 : 0x01), 0x04 });
		}
	}
}
