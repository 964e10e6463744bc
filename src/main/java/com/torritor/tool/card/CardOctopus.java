/*
 * Reads an Octopus card's balance over NfcF. It connects, sends one FeliCa read command addressed
 * to this card's own IDm, checks the reply's length, response code and both status bytes, and then
 * fills card with the id, city and balance. The tech is closed on every path, and false is
 * returned on an IOException or a rejected reply.
 */
package com.torritor.tool.card;

import android.nfc.tech.NfcF;

import com.torritor.allpos.R;

import java.io.IOException;

/**
 * 香港八达通（FeliCa）：以“不加密读”指令读余额服务 0x0117 的第 0 块，前 4 字节为余额（单位：分）。
 */
public final class CardOctopus {
	private static final String CITY_ID = "852";

	public static final boolean getCardData(NfcF tech, Card card) {
		boolean result = false;
		try {
			tech.connect();
			byte[] idm = tech.getTag().getId();
			byte[] cmd = new byte[16];
			// The length byte counts itself, so it is the full 16.
			cmd[0] = (byte) cmd.length;
			cmd[1] = 0x06; // Read Without Encryption
			// The 8-byte IDm taken from the tag id fills bytes 2-9, so the command addresses only
			// this card.
			System.arraycopy(idm, 0, cmd, 2, 8);
			cmd[10] = 0x01; // 一个服务
			// The service code goes in low byte first: 0x17, then 0x01, for service 0x0117.
			cmd[11] = 0x17;
			cmd[12] = 0x01;
			cmd[13] = 0x01; // 一个块
			cmd[14] = (byte) 0x80;
			cmd[15] = 0x00;
			byte[] r = tech.transceive(cmd);
			// 应答：长度、0x07、IDm(8)、状态 1、状态 2、块数、块数据(16)
			if (r != null && r.length >= 29 && r[1] == 0x07 && r[10] == 0 && r[11] == 0) {
				card.setCardId(UtilForCardData.toHexString(idm, 0, 8));
				card.setCityId(CITY_ID);
				card.setCardBin(CITY_ID, true);
				// Block data starts at offset 13 (1+1+8+1+1+1), so its first 4 bytes are read
				// big-endian as the balance.
				card.setBalance((int) UtilForCardData.toLong(r, 13, 4), R.string.lbl_card_cur_hkd);
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				tech.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
